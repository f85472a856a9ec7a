/*
 * Kinds of internal memory that a target's Memory entries name.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public enum MemoryTypeEnum {
  ROM, FLASH, RAM
}
