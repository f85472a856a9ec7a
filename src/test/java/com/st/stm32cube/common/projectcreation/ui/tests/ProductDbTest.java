/*
 * Reads the shared product database instance and checks its targets, their cores, and the project
 * structures the factory builds from structure ids. getTarget returns an Mcu or a Board, which is
 * cast here by the known kind of each name. A board's MCU and CPUs are checked against its MCU's
 * own entry, and the core checks work on sets of core types.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureCreationFactory;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureNatureAbstract;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The product data shipped in the bundle, and the project structures built from it.
 */
public class ProductDbTest {

    private static final MCUProductDbResources DB = MCUProductDbResources.getInstance();

    /**
     * Distinct core types of a target's CPUs; the set drops how many CPUs and cores each type has.
     */
    private static Set<CpuCoreEnum> cores(String target) {
        return DB.getTarget(target).getCpus().stream().map(Cpu::getCpuCore).collect(Collectors.toSet());
    }

    @Test
    public void readsTheTargetsOfTheDataFile() {
        assertEquals(12, DB.getSupportedMcus().size());
        assertEquals(7, DB.getSupportedBoards().size());
        // A null name and an unknown name both give null rather than an exception.
        assertNull(DB.getTarget(null));
        assertNull(DB.getTarget("STM32F999"));

        Mcu f401 = (Mcu) DB.getTarget("STM32F401RETx");
        assertEquals("STM32F4", f401.getParentName());
        assertEquals("LQFP64", f401.get_package());
        // This MCU has no project structure, so the list is null, not empty.
        assertNull(f401.getStructures());
        // Collected into a set, so several flash entries of one size compare as the single value
        // 512 KBytes.
        assertEquals(Set.of(512), f401.getMemories().stream().filter(m -> m.getType() == MemoryTypeEnum.FLASH).map(Memory::getKBytesSize).collect(Collectors.toSet()));

        Board ev1 = (Board) DB.getTarget("STM32MP257F-EV1");
        // The board holds the very MCU object registered under its MCU name.
        assertSame(DB.getTarget("STM32MP257FAIx"), ev1.getMcu());
        assertEquals("Evaluation Board", ev1.getBoardType().toString());
        // The board's CPUs equal its MCU's, since the Board constructor passes the MCU's
        // collection straight through.
        assertEquals(ev1.getMcu().getCpus(), ev1.getCpus());
        assertEquals(Set.of(CpuCoreEnum.ARM_CORTEX_A35, CpuCoreEnum.ARM_CORTEX_M33), cores("STM32MP257F-EV1"));
        // One Cpu of the A35 type carries two Core objects, so it was built with a count of 2.
        assertEquals(2, ev1.getCpus().stream().filter(c -> c.getCpuCore() == CpuCoreEnum.ARM_CORTEX_A35).findFirst().get().getCores().size());
    }

    @Test
    public void coresTellTrustZoneAndMultiCpu() {
        // TrustZone support is read from the core type, and any core that supports it is enough.
        assertTrue(cores("STM32L552ZETxQ").stream().anyMatch(CpuCoreEnum::isTrustZoneSupported));
        assertFalse(cores("STM32F401RETx").stream().anyMatch(CpuCoreEnum::isTrustZoneSupported));
        // Multi-CPU disabling is judged from the whole set of core types: true for both multi-core
        // parts, false for the TrustZone part.
        assertTrue(CpuCoreEnum.isMultiCpuDisablingSupported(cores("STM32H745ZITx")));
        assertTrue(CpuCoreEnum.isMultiCpuDisablingSupported(cores("STM32WB55RGVx")));
        assertFalse(CpuCoreEnum.isMultiCpuDisablingSupported(cores("STM32L552ZETxQ")));
        assertEquals("CM0+", CpuCoreEnum.ARM_CORTEX_M0PLUS.getShortName());
    }

    @Test
    public void structureProjectsReferenceEachOther() {
        Mcu h7s = (Mcu) DB.getTarget("STM32H7S7L8HxH");
        // The first structure's id is given to the factory with Appli and ExtMemLoader selected,
        // which leaves Boot out.
        String id = h7s.getStructures().get(0).getId();
        IProjectStructure structure = ProjectStructureCreationFactory.createProjectStructureFromFields(id, new String[] { "Appli", "ExtMemLoader" });
        List<String> active = structure.getActiveProjects().stream().map(ProjectStructureNatureAbstract::getName).collect(Collectors.toList());
        assertEquals(List.of("Appli", "ExtMemLoader"), active);
        ProjectStructureNatureAbstract appli = structure.getActiveProjects().iterator().next();
        // Appli still references Boot although Boot is not active, the same state the wizard
        // refuses on Finish.
        assertEquals("Boot", appli.getProjectRef().getName());
        assertFalse(structure.getActiveProjects().contains(appli.getProjectRef()));
        assertEquals(List.of("Appli", "ExtMemLoader"), structure.getProjectStructureSelection().getSelectedProjects());
        // An unknown id with an empty selection gives no structure.
        assertNull(ProjectStructureCreationFactory.createProjectStructureFromFields("none", new String[0]));
    }
}
