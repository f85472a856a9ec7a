package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * An internal memory and its size in KBytes.
 */
public class Memory {

  private final MemoryTypeEnum type;
  private final int kBytesSize;

  public Memory(MemoryTypeEnum type, int kBytesSize) {
    this.type = type;
    this.kBytesSize = kBytesSize;
  }

  public MemoryTypeEnum getType() {
    return type;
  }

  public int getKBytesSize() {
    return kBytesSize;
  }
}
