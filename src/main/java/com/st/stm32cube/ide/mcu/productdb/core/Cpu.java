/*
 * Describes a CPU as one core type plus one Core object per counted core, all of that same type;
 * getCores returns the list itself.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.ArrayList;
import java.util.Collection;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

/**
 * A CPU made of one or more identical cores.
 */
public class Cpu {

  private final CpuCoreEnum cpuCore;
  private final Collection<Core> cores = new ArrayList<>();

  public Cpu(CpuCoreEnum cpuCore, int count) {
    this.cpuCore = cpuCore;
    // A count of zero or less leaves the list empty.
    for (int i = 0; i < count; i++) {
      cores.add(new Core(cpuCore));
    }
  }

  public Collection<Core> getCores() {
    return cores;
  }

  public CpuCoreEnum getCpuCore() {
    return cpuCore;
  }
}
