package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * One choice that the .ioc generator offers: its id, the label shown, and whether it is the
 * default one.
 */
public abstract class IocGeneratorModeAbstract {
  private final int id;
  private final String label;
  private final boolean defaultSelection;

  protected IocGeneratorModeAbstract(int id, String label, boolean defaultSelection) {
    this.id = id;
    this.label = label;
    this.defaultSelection = defaultSelection;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public boolean isDefaultSelection() {
    return defaultSelection;
  }
}
