/*
 * Parses data/productdb.xml from the class loader once, on the first getInstance call. The parse
 * first reads the MCUs of each series, then the boards, each of which refers to an MCU by name.
 * Any failure, whether a missing file, a parse error or an unknown core, MCU or enum value,
 * empties both maps, so the database holds all targets or none. Lookups then serve MCUs before
 * boards.
 */
package com.st.stm32cube.ide.mcu.productdb;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.BoardTypeEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;

/**
 * The supported MCUs and boards, read once from data/productdb.xml of the bundle.
 */
public class MCUProductDbResources {

  private static final String DATA_FILE = "data/productdb.xml"; //$NON-NLS-1$

  private static MCUProductDbResources instance;

  /**
   * Keyed by name; a later element with the same name replaces the earlier one.
   */
  private final Map<String, Mcu> mcus = new LinkedHashMap<>();
  private final Map<String, Board> boards = new LinkedHashMap<>();

  private MCUProductDbResources() {
    // The stream is closed by try-with-resources whether the read succeeds or fails.
    try (InputStream in = MCUProductDbResources.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
      if (in == null) {
        throw new FileNotFoundException(DATA_FILE);
      }
      read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
    } catch (Exception e) {
      // Clearing both maps means a file that fails halfway yields no targets rather than a partial
      // list.
      mcus.clear();
      boards.clear();
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    }
  }

  /**
   * Synchronized so that concurrent first calls parse the file only once.
   */
  public static synchronized MCUProductDbResources getInstance() {
    if (instance == null) {
      instance = new MCUProductDbResources();
    }
    return instance;
  }

  /**
   * A new set on each call.
   */
  public Set<Mcu> getSupportedMcus() {
    // The HashSet does not keep the document order of the map.
    return new HashSet<>(mcus.values());
  }

  /**
   * A new set on each call.
   */
  public Set<Board> getSupportedBoards() {
    return new HashSet<>(boards.values());
  }

  /**
   * The MCU or board of exactly that name; null for null or unknown.
   */
  public ITargetObject getTarget(String name) {
    if (name == null) {
      return null;
    }
    ITargetObject target = mcus.get(name);
    // An MCU takes precedence over a board of the same name.
    return (target != null) ? target : boards.get(name);
  }

  private void read(Document document) {
    // getElementsByTagName matches descendants at any depth, not only direct children.
    NodeList seriesList = document.getDocumentElement().getElementsByTagName("series"); //$NON-NLS-1$
    for (int i = 0; i < seriesList.getLength(); i++) {
      Element series = (Element) seriesList.item(i);
      NodeList mcuList = series.getElementsByTagName("mcu"); //$NON-NLS-1$
      for (int j = 0; j < mcuList.getLength(); j++) {
        Mcu mcu = readMcu((Element) mcuList.item(j), series);
        mcus.put(mcu.getName(), mcu);
      }
    }
    // Boards are read after all series, so a board may name an MCU of any series.
    NodeList boardList = document.getDocumentElement().getElementsByTagName("board"); //$NON-NLS-1$
    for (int i = 0; i < boardList.getLength(); i++) {
      Element board = (Element) boardList.item(i);
      Mcu mcu = mcus.get(board.getAttribute("mcu")); //$NON-NLS-1$
      if (mcu == null) {
        // Aborts the whole read, and the constructor then empties both maps.
        throw new IllegalArgumentException("Unknown MCU of board " + board.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
      }
      boards.put(board.getAttribute("name"), //$NON-NLS-1$
          new Board(board.getAttribute("name"), mcu, BoardTypeEnum.valueOf(board.getAttribute("type")))); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  private Mcu readMcu(Element element, Element series) {
    List<Cpu> cpus = new ArrayList<>();
    NodeList cpuList = element.getElementsByTagName("cpu"); //$NON-NLS-1$
    for (int i = 0; i < cpuList.getLength(); i++) {
      Element cpu = (Element) cpuList.item(i);
      CpuCoreEnum core = CpuCoreEnum.fromShortName(cpu.getAttribute("core")); //$NON-NLS-1$
      if (core == null) {
        throw new IllegalArgumentException("Unknown core " + cpu.getAttribute("core")); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // A count that is not an integer throws NumberFormatException and aborts the read.
      cpus.add(new Cpu(core, Integer.parseInt(cpu.getAttribute("count")))); //$NON-NLS-1$
    }
    List<Memory> memories = new ArrayList<>();
    NodeList memoryList = element.getElementsByTagName("memory"); //$NON-NLS-1$
    for (int i = 0; i < memoryList.getLength(); i++) {
      Element memory = (Element) memoryList.item(i);
      memories.add(new Memory(MemoryTypeEnum.valueOf(memory.getAttribute("type")), //$NON-NLS-1$
          Integer.parseInt(memory.getAttribute("size")))); //$NON-NLS-1$
    }
    // Stays null when the MCU has no structure element, so "no structure" differs from an empty
    // list.
    List<Structure> structures = null;
    NodeList structureList = element.getElementsByTagName("structure"); //$NON-NLS-1$
    if (structureList.getLength() > 0) {
      structures = new ArrayList<>();
      for (int i = 0; i < structureList.getLength(); i++) {
        Element structure = (Element) structureList.item(i);
        Map<String, String> projects = new LinkedHashMap<>();
        NodeList projectList = structure.getElementsByTagName("project"); //$NON-NLS-1$
        for (int j = 0; j < projectList.getLength(); j++) {
          Element project = (Element) projectList.item(j);
          String ref = project.getAttribute("ref"); //$NON-NLS-1$
          // DOM returns an empty string for an absent ref, which is stored as null; for example, a
          // project A without ref maps to A -> null.
          projects.put(project.getAttribute("name"), ref.isEmpty() ? null : ref); //$NON-NLS-1$
        }
        structures.add(new Structure(structure.getAttribute("id"), projects)); //$NON-NLS-1$
      }
    }
    return new Mcu(element.getAttribute("name"), element.getAttribute("package"), cpus, memories, //$NON-NLS-1$ //$NON-NLS-2$
        series.getAttribute("name"), series.getAttribute("firmware"), series.getAttribute("version"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        structures);
  }
}
