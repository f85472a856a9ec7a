package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * How the sub-projects of a multi-project target are laid out.
 */
public class IocGeneratorProjectStructureMode extends IocGeneratorModeAbstract {

  public IocGeneratorProjectStructureMode(int id, String label, boolean defaultSelection) {
    super(id, label, defaultSelection);
  }
}
