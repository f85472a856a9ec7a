package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;
import java.util.List;

/**
 * A microcontroller or microprocessor part.
 */
public class Mcu extends TargetObjectAbstract {

  private final String parentName;
  private final String firmwareName;
  private final String firmwareVersion;
  private final List<Structure> structures;

  /**
   * @param structures null when the MCU has none
   */
  public Mcu(String name, String _package, Collection<Cpu> cpus, Collection<Memory> memories, String parentName,
      String firmwareName, String firmwareVersion, List<Structure> structures) {
    super(name, _package, cpus, memories);
    this.parentName = parentName;
    this.firmwareName = firmwareName;
    this.firmwareVersion = firmwareVersion;
    this.structures = structures;
  }

  @Override
  public Mcu getMcu() {
    return this;
  }

  /**
   * The series, such as "STM32F4".
   */
  public String getParentName() {
    return parentName;
  }

  /**
   * Firmware package of the series, such as "STM32Cube_FW_F4".
   */
  public String getFirmwareName() {
    return firmwareName;
  }

  /**
   * Firmware package version, such as "V1.28.1".
   */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * Null when the MCU has no project structure.
   */
  public List<Structure> getStructures() {
    return structures;
  }
}
