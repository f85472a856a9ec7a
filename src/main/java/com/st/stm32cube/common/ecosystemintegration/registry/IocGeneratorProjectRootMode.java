package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * Where the project root lies relative to the .ioc file.
 */
public class IocGeneratorProjectRootMode extends IocGeneratorModeAbstract {

  public IocGeneratorProjectRootMode(int id, String label, boolean defaultSelection) {
    super(id, label, defaultSelection);
  }
}
