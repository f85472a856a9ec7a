package com.st.stm32cube.common.ecosystemintegration.registry;

import java.io.File;
import java.util.Set;

/**
 * Writes and reads the device configuration (.ioc) file of a project.
 */
public interface IIocGenerator {

  /**
   * Writes the .ioc file of a new project.
   * @return the written file, null on failure
   */
  File generate(String projectLocation, String projectName, boolean isCppProject, boolean isExampleProject,
                int projectRootModeId, int projectStructureModeId, String targetName, String targetCpn,
                String firmwareRepository, String firmwareName, String firmwareVersion, String customFirmwareRepository,
                int libraryCopyModeId, Boolean trustZoneEnablement, Boolean multiCpuEnablement,
                IIocProjectStructureSelection projectStructureSelection);

  /**
   * Writes the content of an existing .ioc file into a new project, under the new name and settings.
   * @return the written file, null on failure
   */
  File update(File iocFile, String projectLocation, String projectName, boolean isCppProject, int projectRootModeId,
              int projectStructureModeId, String customFirmwareRepository, int libraryCopyModeId);

  /**
   * @param isNewProject true for a project created from scratch, false for an imported example
   */
  Set<IocGeneratorLibraryCopyMode> getLibraryCopyModeSet(boolean isNewProject);

  Set<IocGeneratorProjectRootMode> getProjectRootModeSet();

  Set<IocGeneratorProjectStructureMode> getProjectStructureModeSet();

  String getBoardName(File iocFile);

  String getMcuName(File iocFile);

  String getProjectName(File iocFile);

  String getFirmwareName(File iocFile);

  String getFirmwareVersion(File iocFile);

  String getCustomFirmwareRepository(File iocFile);

  /**
   * Null when the file does not say.
   */
  Boolean isTrustZoneEnabled(File iocFile);

  /**
   * Null when the file does not say.
   */
  Boolean isMultiCpuEnabled(File iocFile);
}
