package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * How the firmware libraries are brought into the project.
 */
public class IocGeneratorLibraryCopyMode extends IocGeneratorModeAbstract {

  public IocGeneratorLibraryCopyMode(int id, String label, boolean defaultSelection) {
    super(id, label, defaultSelection);
  }
}
