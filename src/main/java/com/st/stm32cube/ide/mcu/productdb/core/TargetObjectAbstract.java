/*
 * Holds the name, package, CPUs and memories shared by MCUs and boards; subclasses pass these to
 * the constructor and supply getMcu themselves.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;

/**
 * Name, CPUs, package and memories of a target.
 */
public abstract class TargetObjectAbstract implements ITargetObject {

  private final String name;
  private final String _package;
  private final Collection<Cpu> cpus;
  private final Collection<Memory> memories;

  /**
   * The collections are stored as given, so a Board built from its MCU's getters shares the MCU's
   * own CPU and memory collections.
   */
  protected TargetObjectAbstract(String name, String _package, Collection<Cpu> cpus, Collection<Memory> memories) {
    this.name = name;
    this._package = _package;
    this.cpus = cpus;
    this.memories = memories;
  }

  public String getName() {
    return name;
  }

  /**
   * Same as the name.
   */
  public String getRefName() {
    return name;
  }

  @Override
  public Collection<Cpu> getCpus() {
    return cpus;
  }

  public String get_package() {
    return _package;
  }

  public Collection<Memory> getMemories() {
    return memories;
  }
}
