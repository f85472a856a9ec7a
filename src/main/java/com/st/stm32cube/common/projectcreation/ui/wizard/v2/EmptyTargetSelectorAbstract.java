/*
 * Builds the widgets a wizard page uses to pick an MCU or a board: a series combo and a sortable,
 * filterable table of targets with core, package, flash and RAM columns. The table's selection
 * listener writes the chosen name into the shared targetName field, which getSelectedTarget
 * returns, and then refreshes the wizard's buttons, so wizard must be set before the user selects
 * a row. SerieFilter narrows rows by series name and SearchFilter by a pattern on the reference
 * name. Subclasses supply the series list through getSerieData.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.productdb.core.TargetObjectAbstract;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class EmptyTargetSelectorAbstract implements IEmptyTargetSelector {

  static final String SERIES_LABEL = "Series: "; //$NON-NLS-1$
  /**
   * Pseudo series entry meaning "no series filter"; SerieFilter treats it like an empty filter.
   */
  static final String ALL_INPUT = "---";		 //$NON-NLS-1$

  public enum TargetEnum
  {
	MCU,
	BOARD;

    /**
     * Preferred table width in pixels: 600 for MCU tables and 800 for board tables, which carry
     * one extra column.
     */
    public int getWidth() {
      switch(this) {
        case MCU:
          return 600;
        case BOARD:
          return 800;
      }
      return 600;
     }
  }

  /**
   * Null until a table row is selected, and reset to null when the selection becomes empty.
   */
  public String targetName = null;
  public IWizard wizard = null;

  /**
   * Created once per selector; nothing in this class attaches them to the table, so a caller has
   * to add them to the viewer.
   */
  protected SerieFilter   serieFilter  = new SerieFilter();
  protected SearchFilter  searchFilter = new SearchFilter();


  @Override
  public String getSelectedTarget() {
    return targetName;
  }

  public ComboViewer getSerieCombo(Composite parent, int style) {
    // create the necessary widgets

    Label serieLabel = new Label(parent, style);
    serieLabel.setText(SERIES_LABEL);

    ComboViewer serieCombo = new ComboViewer(parent, 2057);
    serieCombo.setContentProvider(ArrayContentProvider.getInstance());
    serieCombo.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        if (element instanceof String) {
          return ((String) element).toUpperCase();
        }
        return null;
      }
    });
    serieCombo.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        // Plain string order puts ALL_INPUT first, since '-' sorts before digits and letters.
        String t1 = (String)e1;
        String t2 = (String)e2;
        return t1.compareTo(t2);
      }
    });
    // The returned set is mutated here by adding ALL_INPUT, so getSerieData must return a
    // modifiable set.
    Set<String> serieInput = getSerieData();
    serieInput.add(ALL_INPUT);
    serieCombo.setInput(serieInput);
    return serieCombo;
  }

  protected abstract Set<String> getSerieData();

  /**
   * Returns the size of the last memory whose type matches, formatted like "512 KBytes", or an
   * empty string when none matches; it never returns null.
   */
  private String getMemorySize(Collection<Memory> memories, MemoryTypeEnum type) {
    String RegSize = ""; //$NON-NLS-1$
    for (Memory m : memories) {
      if (type.equals(m.getType())) {
        RegSize = String.valueOf(m.getKBytesSize()) + " KBytes"; //$NON-NLS-1$
      }
    }
    return RegSize;
  }

  /**
   * The returned table has five columns for MCU and six for BOARD, where a commercial part number
   * column comes first.
   */
  public TableViewer getTargetTable(TargetEnum targetType, Composite parent, int style) {

    // Add a group to select the part number
    Composite rightComposite = new Composite(parent, SWT.NONE);
    GridLayout grl = new GridLayout(2, false);
    grl.horizontalSpacing = 200;
    rightComposite.setLayout(grl);
    rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    final Label itemCount = new Label(rightComposite, 1);
    final Text selectedDevice = new Text(rightComposite, SWT.NONE);

    selectedDevice.setEditable(false);
    selectedDevice.setText("No device is selected");  //$NON-NLS-1$

    Composite tableComposite = new Composite(rightComposite, SWT.NONE);
    tableComposite.setLayout(new GridLayout());
    GridData grd2  = new GridData(SWT.FILL, SWT.FILL, true, true);
    grd2.heightHint = 300;
    // The same GridData is also set on the table itself, so both get the same height and width
    // hints.
    grd2.minimumWidth = targetType.getWidth();
    grd2.widthHint  = targetType.getWidth();
    grd2.horizontalSpan = 2;
    tableComposite.setLayoutData(grd2);

    final TableViewer tableViewer = new TableViewer(tableComposite,
       SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.READ_ONLY);
    tableViewer.getTable().setLayoutData(grd2);
    tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    tableViewer.getTable().setLinesVisible(true);
    tableViewer.getTable().setHeaderVisible(true);
    tableViewer.getTable().setHeaderBackground(new Color(60,180,230));
    tableViewer.getTable().setHeaderForeground(new Color(255,255,255));
    tableViewer.getTable().setFont(JFaceResources.getFontRegistry()
      .getBold(JFaceResources.DEFAULT_FONT));


    /**
     * Manage table selection
     */
    tableViewer.addSelectionChangedListener(event -> {
      ISelection selection = event.getSelection();
      // An empty selection clears the name; a selected TargetObjectAbstract then sets it to that
      // element's name.
      if (selection.isEmpty()) {
        targetName = null;
      }
      if (selection instanceof IStructuredSelection) {
        Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
        if (selectedElement instanceof TargetObjectAbstract) {
          targetName = ((TargetObjectAbstract) selectedElement).getName();
        }
      }
      selectedDevice.setText(targetName == null ? "No device is selected" : "Selected device: "+ targetName);  //$NON-NLS-1$
      // Relayout is needed because the label text changes length between the two messages.
      selectedDevice.getParent().layout();
      // Lets the wizard re-check whether it can move on or finish now that the selection changed.
      wizard.getContainer().updateButtons();
    });

    /**
     * Manage item count update table creation
     */
    tableViewer.getTable().addPaintListener(event -> {
      // Refreshed on every paint, so the count follows the rows left visible after filtering.
      itemCount.setText("Found Items: " + tableViewer.getTable().getItemCount());  //$NON-NLS-1$
      itemCount.getParent().layout();
    });


    // Columns
    if (targetType.equals(TargetEnum.BOARD)) {
      TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, 4);
      nameColumn.getColumn().setText("Commercial Part No");
      nameColumn.setLabelProvider(new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          if (element instanceof Board) {
            return ((Board) element).getName();
          }
          return null;
        }
        @Override
        public Font getFont(Object element) {
          return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        }
      });
    }

    TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, 4);
    nameColumn.getColumn().setText("Reference");
    nameColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        if (element instanceof Mcu) {
          return ((Mcu) element).getName();
        } else if (element instanceof Board) {
          // Board rows show the reference of the board's MCU.
          return ((Board) element).getMcu().getName();
        }
        return null;
      }
      @Override
      public Font getFont(Object element) {
        FontRegistry fontReg = JFaceResources.getFontRegistry();
        Font font = fontReg.getBold(JFaceResources.DEFAULT_FONT);
        // The reference is the key column, shown in bold, only in the MCU table; in the board
        // table the part number column is bold instead.
        if (targetType.equals(TargetEnum.MCU)) {
          return font;
        }
        return fontReg.get(JFaceResources.TEXT_FONT);
      }
    });

    TableViewerColumn coreColumn = new TableViewerColumn(tableViewer, 4);
    coreColumn.getColumn().setText("Core");
    coreColumn.setLabelProvider(new ColumnLabelProviderST() {
      @Override
      public String getText(Object element) {
        if (element instanceof TargetObjectAbstract) {
          TargetObjectAbstract m = (TargetObjectAbstract)element;
          // A set, so a core type shared by several CPUs is listed once.
          Set<String> core_names = new HashSet<>();
          for (Cpu c : m.getCpus()) {
            for (Core _core : c.getCores()) {
              core_names.add(_core.getCpuCore().getShortName());
            }
          }
          return getCoresValue(core_names);
        }
        return null;
      }
    });

    TableViewerColumn packageColumn = new TableViewerColumn(tableViewer, 4);
    packageColumn.getColumn().setText("Package");
    packageColumn.setLabelProvider(new ColumnLabelProviderST() {
      @Override
      public String getText(Object element) {
        if (element instanceof TargetObjectAbstract) {
          TargetObjectAbstract m = (TargetObjectAbstract)element;
          return m.get_package();
        }
          return null;
      }
    });
    TableViewerColumn flashColumn = new TableViewerColumn(tableViewer, 4);
    flashColumn.getColumn().setText("Flash");
    flashColumn.setLabelProvider(new ColumnLabelProviderST() {
      @Override
      public String getText(Object element) {
        if (element instanceof TargetObjectAbstract) {
          TargetObjectAbstract m = (TargetObjectAbstract)element;
          // ROM is preferred; FLASH is read only when no ROM memory is present, since
          // getMemorySize returns an empty string then.
          String flashSize = getMemorySize(m.getMemories(), MemoryTypeEnum.ROM);
          if (flashSize == null || flashSize.isEmpty()) {
            flashSize = getMemorySize(m.getMemories(), MemoryTypeEnum.FLASH);
          }
          return flashSize;
        }
        return null;
      }
    });
    TableViewerColumn ramColumn = new TableViewerColumn(tableViewer, 4);
    ramColumn.getColumn().setText("Ram");
    ramColumn.setLabelProvider(new ColumnLabelProviderST() {
      @Override
      public String getText(Object element) {
        if (element instanceof TargetObjectAbstract) {
          if (element instanceof TargetObjectAbstract) {
            TargetObjectAbstract m = (TargetObjectAbstract)element;
            return getMemorySize(m.getMemories(), MemoryTypeEnum.RAM);
          }
        }
        return null;
      }
    });


    /**
     * Manage table sorting
     */
    tableViewer.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        TargetObjectAbstract t1 = (TargetObjectAbstract)e1;
        TargetObjectAbstract t2 = (TargetObjectAbstract)e2;
        // Rows are sorted by name in plain string order, so upper and lower case are not folded.
        return t1.getName().compareTo(t2.getName());
      }
    });

    /**
     * Manage table resize
     */
    ControlAdapter listener = new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        // The client width is shared equally among all columns, with the remainder dropped; for
        // example 603 pixels over 5 columns gives 120 each.
        int tableWidth = tableViewer.getTable().getClientArea().width;
        for (int i=0; i< tableViewer.getTable().getColumnCount(); i++) {
          tableViewer.getTable().getColumn(i).setWidth(tableWidth / tableViewer.getTable().getColumnCount());
        }
      }
    };
    tableViewer.getTable().addControlListener(listener);
    return tableViewer;
  }


  public static Set<Set<String>> getCoreData() {
    Set<Set<String>> cores = new HashSet<>();
    MCUProductDbResources.getInstance().getSupportedMcus().forEach(m -> {
      Set<String> core_names = new HashSet<>();
      for (Cpu c : m.getCpus()) {
        for (Core _core : c.getCores()) {
          core_names.add(_core.getCpuCore().getShortName());
        }
      }
      cores.add(core_names);
      cores.forEach(ss -> {
        if (ss.containsAll(core_names)) {
          cores.removeAll(core_names);
        }
      });
      cores.add(core_names);
    });
    return cores;
  }

  public class SerieFilter extends ViewerFilter {
    String serie;

    /**
     * A null or empty filter stores null, which shows every row.
     */
    public void setFilter(String filter) {
      if (filter != null && !filter.isEmpty()) {
        serie = filter;
      } else {
        serie = null;
      }
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
      boolean ret = false;
      // Rows pass when the series is unset or ALL_INPUT; otherwise the row's parent name must
      // equal the series, ignoring case.
      if (this.serie != null && !this.serie.equals(ALL_INPUT)) {
        String elementCompare = ALL_INPUT;
        if (element instanceof Mcu) {
          elementCompare =  ((Mcu)element).getParentName();
        } else if (element instanceof Board) {
          elementCompare =  ((Board)element).getMcu().getParentName();
        }
        ret = elementCompare.toLowerCase().equals(this.serie.toLowerCase());
      } else {
        ret = true;
      }
      return ret;
    }
  }

  public class SearchFilter extends ViewerFilter {
    protected Pattern fFilter;

    public void setFilter(String filter) {
      if (filter != null && !filter.isEmpty()) {
        // The lower-cased text is used as a regular expression wrapped in ".*", so it matches
        // anywhere in the name; for example "f4" matches a reference name like "stm32f407".
        fFilter = Pattern.compile(".*" + filter.toLowerCase() + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
      } else {
        fFilter = null;
      }
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
      boolean ret = false;
      if (fFilter != null) {
        String elementCompare = null;
        if (element instanceof Mcu) {
          // Reference names are lower-cased so that the match ignores case, like the lower-cased
          // pattern.
          elementCompare =  ((Mcu) element).getRefName().toLowerCase();
        } else if (element instanceof Board) {
          elementCompare =  ((Board)element).getRefName().toLowerCase();
        }
        ret = fFilter.matcher(elementCompare).matches();
      } else {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Transform a core list to String Cortex-Mx or Cortex-Mx + Cortex- Mx ...
   */
  protected String getCoresValue(Set<String> cores) {
    Set<String> valueSet = new HashSet<>();
    String value = ""; //$NON-NLS-1$
    for (String c : cores) {
      // Drops the first 'c' or 'C' of each name, for example "CM4" becomes "M4"; names that become
      // equal are kept once.
      valueSet.add(c.replaceFirst("[cC]", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    for( Iterator<String> it = valueSet.iterator(); it.hasNext(); ) {
      // Values are joined with " +" in the set's iteration order, which is not fixed; for example
      // "M4" and "M7" give "M4 +M7".
      value += it.next();
      if (it.hasNext()) {
        value += " +"; //$NON-NLS-1$
      }
    }

    if (value.equals(ALL_INPUT)) {
      return value;
    }
    // The example above gives "Arm Cortex-M4 +M7"; an empty core set gives just "Arm Cortex-".
    return "Arm Cortex-" + value; //$NON-NLS-1$
  }



  /**
   * Internal class to set the row font
   */
  private class ColumnLabelProviderST extends ColumnLabelProvider {
    @Override
    public Font getFont(Object element) {
      // Table rows use the text font; the Reference and part number columns override this for
      // bold.
      return JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
    }
  }


}
