/*
 * Stand-in for the separate device-configuration tool: a small .ioc generator that writes and
 * reads the project settings as plain key=value lines.
 */
package com.st.stm32cube.devicecfg.stub;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocGenerator;
import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorLibraryCopyMode;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorProjectRootMode;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorProjectStructureMode;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Writes the settings of a new project into {@code <location>/<name>.ioc} and reads them back.
 */
public class IocGenerator implements IIocGenerator {

  /** Extension of the written files, with its dot. */
  public static final String IOC_EXTENSION = ".ioc"; //$NON-NLS-1$

  /** Project name. */
  public static final String KEY_PROJECT_NAME = "project.name"; //$NON-NLS-1$
  /** Project language: "C" or "C++". */
  public static final String KEY_PROJECT_LANGUAGE = "project.language"; //$NON-NLS-1$
  /** "true" for a project imported from an example. */
  public static final String KEY_PROJECT_EXAMPLE = "project.example"; //$NON-NLS-1$
  /** Id of the project root mode. */
  public static final String KEY_PROJECT_ROOT_MODE = "project.rootMode"; //$NON-NLS-1$
  /** Id of the project structure mode. */
  public static final String KEY_PROJECT_STRUCTURE_MODE = "project.structureMode"; //$NON-NLS-1$
  /** Id of the library copy mode. */
  public static final String KEY_LIBRARY_COPY_MODE = "project.libraryCopyMode"; //$NON-NLS-1$
  /** Target name as given by the wizard (MCU or board). */
  public static final String KEY_TARGET_NAME = "target.name"; //$NON-NLS-1$
  /** Board name; only for a board target. */
  public static final String KEY_BOARD_NAME = "target.board"; //$NON-NLS-1$
  /** MCU name: the MCU target itself or the board's MCU. */
  public static final String KEY_MCU_NAME = "target.mcu"; //$NON-NLS-1$
  /** Series of the MCU, such as STM32F4. */
  public static final String KEY_MCU_SERIES = "target.series"; //$NON-NLS-1$
  /** Commercial part number. */
  public static final String KEY_TARGET_CPN = "target.cpn"; //$NON-NLS-1$
  /** "true" or "false"; absent when not given. */
  public static final String KEY_TRUSTZONE = "target.trustZone"; //$NON-NLS-1$
  /** "true" or "false"; absent when not given. */
  public static final String KEY_MULTI_CPU = "target.multiCpu"; //$NON-NLS-1$
  /** Firmware repository folder. */
  public static final String KEY_FIRMWARE_REPOSITORY = "firmware.repository"; //$NON-NLS-1$
  /** Firmware package name, such as STM32Cube_FW_F4. */
  public static final String KEY_FIRMWARE_NAME = "firmware.name"; //$NON-NLS-1$
  /** Firmware package version, such as V1.28.1. */
  public static final String KEY_FIRMWARE_VERSION = "firmware.version"; //$NON-NLS-1$
  /** Custom firmware repository folder; absent when none. */
  public static final String KEY_CUSTOM_FIRMWARE_REPOSITORY = "firmware.customRepository"; //$NON-NLS-1$
  /** Id of the chosen project structure; absent when none. */
  public static final String KEY_STRUCTURE_ID = "structure.id"; //$NON-NLS-1$
  /** Chosen sub-projects, comma separated, in structure order; absent when no structure. */
  public static final String KEY_STRUCTURE_PROJECTS = "structure.projects"; //$NON-NLS-1$

  /** Separator of the sub-project names in {@link #KEY_STRUCTURE_PROJECTS}. */
  public static final String LIST_SEPARATOR = ","; //$NON-NLS-1$

  /** Library copy mode: copy all used libraries (default). */
  public static final int LIBRARY_COPY_ALL = 0;
  /** Library copy mode: copy only the needed files. */
  public static final int LIBRARY_COPY_NEEDED = 1;
  /** Library copy mode: reference the library files (new projects only). */
  public static final int LIBRARY_REFERENCE = 2;
  /** The one project root mode. */
  public static final int PROJECT_ROOT_IOC_FOLDER = 0;
  /** The one project structure mode. */
  public static final int PROJECT_STRUCTURE_DEFAULT = 0;

  private static final String HEADER = "# Device configuration file"; //$NON-NLS-1$

  @Override
  public File generate(String projectLocation, String projectName, boolean isCppProject, boolean isExampleProject,
      int projectRootModeId, int projectStructureModeId, String targetName, String targetCpn,
      String firmwareRepository, String firmwareName, String firmwareVersion, String customFirmwareRepository,
      int libraryCopyModeId, Boolean trustZoneEnablement, Boolean multiCpuEnablement,
      IIocProjectStructureSelection projectStructureSelection) {
    final Properties ioc = new Properties();
    put(ioc, KEY_PROJECT_NAME, projectName);
    put(ioc, KEY_PROJECT_LANGUAGE, language(isCppProject));
    put(ioc, KEY_PROJECT_EXAMPLE, Boolean.toString(isExampleProject));
    put(ioc, KEY_PROJECT_ROOT_MODE, Integer.toString(projectRootModeId));
    put(ioc, KEY_PROJECT_STRUCTURE_MODE, Integer.toString(projectStructureModeId));
    put(ioc, KEY_LIBRARY_COPY_MODE, Integer.toString(libraryCopyModeId));

    put(ioc, KEY_TARGET_NAME, targetName);
    final ITargetObject target = MCUProductDbResources.getInstance().getTarget(targetName);
    final Mcu mcu = (target == null) ? null : target.getMcu();
    if (target instanceof Board) {
      put(ioc, KEY_BOARD_NAME, ((Board) target).getName());
    }
    if (mcu != null) {
      put(ioc, KEY_MCU_NAME, mcu.getName());
      put(ioc, KEY_MCU_SERIES, mcu.getParentName());
    }
    put(ioc, KEY_TARGET_CPN, targetCpn);

    put(ioc, KEY_FIRMWARE_REPOSITORY, firmwareRepository);
    // The target's own firmware package fills in what the wizard did not give.
    put(ioc, KEY_FIRMWARE_NAME, (firmwareName == null && mcu != null) ? mcu.getFirmwareName() : firmwareName);
    put(ioc, KEY_FIRMWARE_VERSION,
        (firmwareVersion == null && mcu != null) ? mcu.getFirmwareVersion() : firmwareVersion);
    put(ioc, KEY_CUSTOM_FIRMWARE_REPOSITORY, customFirmwareRepository);

    if (trustZoneEnablement != null) {
      put(ioc, KEY_TRUSTZONE, trustZoneEnablement.toString());
    }
    if (multiCpuEnablement != null) {
      put(ioc, KEY_MULTI_CPU, multiCpuEnablement.toString());
    }
    if (projectStructureSelection != null) {
      put(ioc, KEY_STRUCTURE_ID, projectStructureSelection.getStructureId());
      final List<String> projects = projectStructureSelection.getSelectedProjects();
      put(ioc, KEY_STRUCTURE_PROJECTS, (projects == null) ? "" : String.join(LIST_SEPARATOR, projects)); //$NON-NLS-1$
    }

    final File iocFile = new File(projectLocation, projectName + IOC_EXTENSION);
    try {
      write(ioc, iocFile);
      return iocFile;
    } catch (IOException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      return null;
    }
  }

  @Override
  public File update(File iocFile, String projectLocation, String projectName, boolean isCppProject,
      int projectRootModeId, int projectStructureModeId, String customFirmwareRepository, int libraryCopyModeId) {
    try {
      final Properties ioc = read(iocFile);
      put(ioc, KEY_PROJECT_NAME, projectName);
      put(ioc, KEY_PROJECT_LANGUAGE, language(isCppProject));
      put(ioc, KEY_PROJECT_ROOT_MODE, Integer.toString(projectRootModeId));
      put(ioc, KEY_PROJECT_STRUCTURE_MODE, Integer.toString(projectStructureModeId));
      put(ioc, KEY_LIBRARY_COPY_MODE, Integer.toString(libraryCopyModeId));
      put(ioc, KEY_CUSTOM_FIRMWARE_REPOSITORY, customFirmwareRepository);
      final File newIocFile = new File(projectLocation, projectName + IOC_EXTENSION);
      write(ioc, newIocFile);
      return newIocFile;
    } catch (IOException | RuntimeException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      return null;
    }
  }

  @Override
  public Set<IocGeneratorLibraryCopyMode> getLibraryCopyModeSet(boolean isNewProject) {
    final Set<IocGeneratorLibraryCopyMode> modes = new LinkedHashSet<>();
    modes.add(new IocGeneratorLibraryCopyMode(LIBRARY_COPY_ALL,
        "Copy all used libraries into the project folder", true)); //$NON-NLS-1$
    modes.add(new IocGeneratorLibraryCopyMode(LIBRARY_COPY_NEEDED,
        "Copy only the needed library files", false)); //$NON-NLS-1$
    if (isNewProject) {
      modes.add(new IocGeneratorLibraryCopyMode(LIBRARY_REFERENCE,
          "Add necessary library files as reference in the toolchain project configuration file", false)); //$NON-NLS-1$
    }
    return modes;
  }

  @Override
  public Set<IocGeneratorProjectRootMode> getProjectRootModeSet() {
    final Set<IocGeneratorProjectRootMode> modes = new LinkedHashSet<>();
    modes.add(new IocGeneratorProjectRootMode(PROJECT_ROOT_IOC_FOLDER,
        "Project root in the folder of the .ioc file", true)); //$NON-NLS-1$
    return modes;
  }

  @Override
  public Set<IocGeneratorProjectStructureMode> getProjectStructureModeSet() {
    final Set<IocGeneratorProjectStructureMode> modes = new LinkedHashSet<>();
    modes.add(new IocGeneratorProjectStructureMode(PROJECT_STRUCTURE_DEFAULT,
        "Sub-projects as folders of the project", true)); //$NON-NLS-1$
    return modes;
  }

  @Override
  public String getBoardName(File iocFile) {
    return readValue(iocFile, KEY_BOARD_NAME);
  }

  @Override
  public String getMcuName(File iocFile) {
    return readValue(iocFile, KEY_MCU_NAME);
  }

  @Override
  public String getProjectName(File iocFile) {
    return readValue(iocFile, KEY_PROJECT_NAME);
  }

  @Override
  public String getFirmwareName(File iocFile) {
    return readValue(iocFile, KEY_FIRMWARE_NAME);
  }

  @Override
  public String getFirmwareVersion(File iocFile) {
    return readValue(iocFile, KEY_FIRMWARE_VERSION);
  }

  @Override
  public String getCustomFirmwareRepository(File iocFile) {
    return readValue(iocFile, KEY_CUSTOM_FIRMWARE_REPOSITORY);
  }

  @Override
  public Boolean isTrustZoneEnabled(File iocFile) {
    final String value = readValue(iocFile, KEY_TRUSTZONE);
    return (value == null) ? null : Boolean.valueOf(value.trim());
  }

  @Override
  public Boolean isMultiCpuEnabled(File iocFile) {
    final String value = readValue(iocFile, KEY_MULTI_CPU);
    return (value == null) ? null : Boolean.valueOf(value.trim());
  }

  /**
   * Reads all the settings of an .ioc file.
   * @throws IOException when the file is missing or unreadable
   */
  public static Properties read(File iocFile) throws IOException {
    if (iocFile == null) {
      throw new IOException("No .ioc file given"); //$NON-NLS-1$
    }
    final Properties ioc = new Properties();
    try (Reader reader = Files.newBufferedReader(iocFile.toPath(), StandardCharsets.UTF_8)) {
      ioc.load(reader);
    }
    return ioc;
  }

  /**
   * Language of an .ioc file's project: "C" or "C++"; "C" when the file does not say.
   */
  public static String getLanguage(Properties ioc) {
    return ioc.getProperty(KEY_PROJECT_LANGUAGE, ProjectLanguageEnum.C.getLabel());
  }

  private static String language(boolean isCppProject) {
    return (isCppProject ? ProjectLanguageEnum.CPP : ProjectLanguageEnum.C).getLabel();
  }

  /** Sets the key, or leaves the file as it is for a null value. */
  private static void put(Properties ioc, String key, String value) {
    if (value != null) {
      ioc.setProperty(key, value);
    }
  }

  /** Null when the key is missing or the file unreadable. */
  private static String readValue(File iocFile, String key) {
    try {
      return read(iocFile).getProperty(key);
    } catch (IOException | IllegalArgumentException e) {
      return null;
    }
  }

  /** Writes the settings as sorted key=value lines, creating the folder when needed. */
  private static void write(Properties ioc, File iocFile) throws IOException {
    final StringWriter buffer = new StringWriter();
    ioc.store(buffer, null);
    // Properties.store escapes line breaks, so each entry is one line and sorting keeps it whole.
    final List<String> lines = new ArrayList<>();
    for (String line : buffer.toString().split("\\R")) { //$NON-NLS-1$
      if (!line.isEmpty() && !line.startsWith("#")) { //$NON-NLS-1$
        lines.add(line);
      }
    }
    Collections.sort(lines);
    lines.add(0, HEADER);
    final File folder = iocFile.getAbsoluteFile().getParentFile();
    if (folder != null) {
      Files.createDirectories(folder.toPath());
    }
    Files.write(iocFile.toPath(), lines, StandardCharsets.UTF_8);
  }
}
