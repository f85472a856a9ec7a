package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A board; its cores, package and memories are those of its MCU.
 */
public class Board extends TargetObjectAbstract {

  private final Mcu mcu;
  private final BoardTypeEnum boardType;

  public Board(String name, Mcu mcu, BoardTypeEnum boardType) {
    super(name, mcu.get_package(), mcu.getCpus(), mcu.getMemories());
    this.mcu = mcu;
    this.boardType = boardType;
  }

  @Override
  public Mcu getMcu() {
    return mcu;
  }

  public BoardTypeEnum getBoardType() {
    return boardType;
  }
}
