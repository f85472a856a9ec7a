package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

/*
 * Interface to manage to select a MCU or Board reference
 * that is a STM32 cube supported MCU target.
 */
public interface IEmptyTargetSelectorPage extends IWizardPage {

    /**
     * Reference of the picked MCU or board.
     */
    String getSelectedTarget();
    /**
     * Cores of the picked target.
     */
    Set<CpuCoreEnum> getSelectedTargetCpuCores();
}
