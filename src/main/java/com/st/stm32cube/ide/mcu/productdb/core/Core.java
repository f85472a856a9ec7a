/*
 * Holds the core type of a single core; Cpu builds one of these for each core it counts.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

/**
 * One core of a CPU.
 */
public class Core {

  private final CpuCoreEnum cpuCore;

  public Core(CpuCoreEnum cpuCore) {
    this.cpuCore = cpuCore;
  }

  public CpuCoreEnum getCpuCore() {
    return cpuCore;
  }
}
