/*
 * Builds an MCU choice panel for a wizard: a name search field, a series combo and a core combo on
 * the left, and a table of supported MCUs on the right. The three controls narrow one another
 * through viewer filters. Typing updates name-pattern filters on both combos and the table,
 * picking a series narrows the table and the core combo, and picking a core set narrows the table
 * and the series combo. Core sets are matched by their string forms, and a "---" entry means no
 * restriction. Filters that look up MCUs rescan the supported set from the product database
 * singleton for each element they test.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MCUTargetSelector extends EmptyTargetSelectorAbstract{
	
	final static String MCU_LABEL="MCU: ";
	final static String CORE_LABEL="Core: ";
	final static String FILTER_LABEL = "Mcu Name filter: ";
	
	/**
	 * The filters are kept as fields so the listeners in createView can change their criteria, and
	 * the viewers they are installed on pick up the change on refresh.
	 */
	private SearchFilterForSerie searchFilterForSerie = new SearchFilterForSerie(); 
	private SearchFilterForCore searchFilterForCore = new SearchFilterForCore(); 
	private CoreFilter coreFilter = new CoreFilter();
	private CoreFilterForSerie coreFilterForSerie = new CoreFilterForSerie(); 
	private SerieFilterForCore serieFilterForCore = new SerieFilterForCore(); 

	
	/**
	 * Installs a SerieFilter in the inherited serieFilter field, which createView later attaches
	 * to the MCU table.
	 */
	public MCUTargetSelector(IWizard iWizard) {
		this.wizard = iWizard;
		serieFilter =  new SerieFilter();
	}
	
	/**
	 * Builds the controls, attaches every filter and listener, and only then sets the table input,
	 * so the table is first filled with its filters already in place.
	 */
	public Composite createView(Composite parent, int style) {
		
		// Main composite. The layout used for this composite is GridLayout, with 2 columns, with different width.
		Composite main_composite = new Composite(parent, SWT.FILL);
		main_composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true));
		main_composite.setLayout(new GridLayout(2,false));
				
		// Left composite. It contains the selection part of the wizard, the right one is the target table.
		Composite targetComposite = new Composite(main_composite,SWT.BORDER | SWT.FILL);
		GridLayout grltarget = new GridLayout(2, false); 
		grltarget.marginTop = 20;
		grltarget.verticalSpacing = 10;
		targetComposite.setLayout(grltarget);
        GridData tgrd= new GridData(GridData.FILL, GridData.FILL, true, true);
        // Keeps the selection column at least 200 pixels wide when the table competes for space.
        tgrd.minimumWidth=200;
		targetComposite.setLayoutData(tgrd);
		GridData grdfield = new GridData(GridData.FILL,GridData.FILL, true, false);
		// Filter Label and text field.
		Label filterLabel = new Label(targetComposite, style);
        filterLabel.setText(FILTER_LABEL);
        Text filterTxt = new Text(targetComposite,SWT.SEARCH);
        filterTxt.setMessage("Search");
        filterTxt.setLayoutData(grdfield);
        
        //Auto search on the mcu name
        Set<String> mcu_names = new HashSet<>();
        // The names go into a set so that an MCU name listed twice yields one auto-complete
        // proposal.
        getMcuData().stream().forEach(m -> mcu_names.add(m.getName()));
        new AutoCompleteField(filterTxt,
				new TextContentAdapter(),
				mcu_names.toArray(new String[]{}));
        
		// Serie Label and combo list.
		ComboViewer serieCombo = getSerieCombo(targetComposite, style);
		serieCombo.getControl().setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, false));
		// A series entry shows only if some MCU of that series also matches the typed pattern and
		// the chosen core set.
		serieCombo.setFilters(new ViewerFilter[] {searchFilterForSerie, coreFilterForSerie});
		
	
		Label coreLabel = new Label(targetComposite, style);
		coreLabel.setText(CORE_LABEL);
		ComboViewer coreCombo = new ComboViewer(targetComposite, SWT.BORDER | SWT.READ_ONLY);
		coreCombo.getControl().setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, false));
		coreCombo.setContentProvider(ArrayContentProvider.getInstance());
		coreCombo.setLabelProvider(new LabelProvider()
		{

			@Override
			public String getText(Object element) {
				// Core entries are sets of core short names, formatted by getCoresValue; any other
				// element gets a null label.
				if(element instanceof Collection)
				{
					@SuppressWarnings("unchecked")
					Set<String> coreCollection = (Set<String>) element;
					return getCoresValue(coreCollection);
				}
				return null;
			}
			
		});
		// Orders core entries by the first name each set's iterator yields, so it relies on every
		// entry being non-empty, as the "---" singleton is.
		coreCombo.setComparator(new ViewerComparator()
		{ 
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				Set<String> t1 = (Set<String>)e1;
				Set<String> t2 = (Set<String>)e2;
				
				return t1.iterator().next().compareTo(t2.iterator().next());
			}
		});
		coreCombo.setFilters(new ViewerFilter[] {searchFilterForCore, serieFilterForCore});
		Set<Set<String>> cores = getCoreData();
		// The "---" singleton lets the user return to no core restriction, because every
		// core-aware filter treats an entry containing "---" as match-all.
		cores.add(Collections.singleton("---"));
		coreCombo.setInput(cores);
		
		
		//Target MCU. It contains the table of possible target list. You can filter the content with the filter Label and text filed.
		TableViewer mcuTable = getTargetTable(TargetEnum.MCU,main_composite,style);
		// A row shows only if the name pattern, the series and the core set all accept it.
		mcuTable.setFilters(new ViewerFilter[] {searchFilter, serieFilter, coreFilter});		
		filterTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ke) {
            	// The combo filters are updated before the table's. Each combo selection is
            	// cleared before refresh, since the entry it held may no longer pass the new
            	// pattern.
            	searchFilterForSerie.setFilter(filterTxt.getText());
            	serieCombo.setSelection(null);
            	serieCombo.refresh();
            	
            	searchFilterForCore.setFilter(filterTxt.getText());
            	coreCombo.setSelection(null);
            	coreCombo.refresh();
            	
                searchFilter.setFilter(filterTxt.getText());
            	mcuTable.refresh();
            }
        });
		
		// An empty selection clears both series filters; getFirstElement then returns null, which
		// fails the String check, so they stay cleared. A chosen series narrows the table and the
		// core combo.
		serieCombo.addSelectionChangedListener(event -> {
			ISelection selection = event.getSelection();
			if (selection.isEmpty()) {
				serieFilter.setFilter(null);
				serieFilterForCore.setFilter(null);
				
			}
			if (selection instanceof IStructuredSelection) {
				Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
				if(selectedElement instanceof String)
				{
					serieFilter.setFilter((String)selectedElement);
					serieFilterForCore.setFilter((String)selectedElement);
				}
				
				
			}
			mcuTable.refresh();
			coreCombo.refresh();
		});
		
		coreCombo.addSelectionChangedListener(event ->{
			ISelection selection = event.getSelection();
			if (selection.isEmpty()) {
				coreFilter.setFilter(null);
				coreFilterForSerie.setFilter(null);
			}
			if (selection instanceof IStructuredSelection) {
				Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
				if(selectedElement instanceof Collection)
				{
					// The stored criterion is the set's string form: a set {A, B} prints as "[A,
					// B]", and only MCUs whose core set prints the same way pass. Choosing the
					// "---" entry stores "[---]", which contains "---", so nothing is filtered.
					coreFilter.setFilter(selectedElement.toString());
					coreFilterForSerie.setFilter(selectedElement.toString());
				}
				
			}
			serieCombo.refresh();
			mcuTable.refresh();
		});
		
		mcuTable.setInput(getMcuData());
		
		return main_composite;
		
	}
	
	/**
	 * Each call returns the product database's current set of supported MCUs.
	 */
	private static Set<Mcu> getMcuData()
	{
		return MCUProductDbResources.getInstance().getSupportedMcus();
	}
	
	
	/**
	 * Keeps a series name when some MCU's lowercase name fully matches the inherited pattern and
	 * its parent name equals the series, ignoring case. With no pattern, everything passes. With a
	 * pattern, non-String elements are dropped.
	 */
	public class SearchFilterForSerie extends SearchFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			if (fFilter != null) {
				if(element instanceof String) {
					String elementCompare = ((String)element).toLowerCase();
					for(Mcu mcu : getMcuData())
					{
						if((fFilter.matcher(mcu.getName().toLowerCase()).matches()) && (mcu.getParentName().toLowerCase().equals(elementCompare)))
						{
							ret = true;
							break;
						}
					}
					// The "---" entry stays visible whatever the pattern.
					if(elementCompare.equals("---"))
					{
						return true;
					}
					return ret;
				}
			} else {
				ret = true;
			}
			return ret;
		}
	}
	
	
	/**
	 * Keeps a core-set entry when some MCU whose lowercase name fully matches the pattern has a
	 * core short-name set with the same string form. With no pattern, everything passes.
	 */
	public class SearchFilterForCore extends SearchFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			if (fFilter != null) {
				if(element instanceof Collection) {
					String elementCompare = element.toString();
					for(Mcu mcu : getMcuData())
					{
						Set<String> core_names = new HashSet<>();
						if(fFilter.matcher(mcu.getName().toLowerCase()).matches() ) {
							for (Cpu c : mcu.getCpus()) {
								for (Core _core : c.getCores()) {
									core_names.add(_core.getCpuCore().getShortName());
			                    }
							}
							// Both sides are compared as printed sets, so element order inside the
							// printed form matters for a match.
							if((core_names.toString().equals(elementCompare)))
							{
								ret = true;
								break;
							}
						}
					}
					if(elementCompare.contains("---"))
					{
						return true;
					}
					return ret;
				}
			} else {
				ret = true;
			}
			
			return ret;
		}
	}
	
	/**
	 * Filters MCU table rows by core set, where the criterion is the string form of the chosen
	 * set.
	 */
	public class CoreFilter extends ViewerFilter {

		String cores;
		
		/**
		 * An empty or null filter both become null, which select treats as match-all.
		 */
		public void setFilter(String filter) {
			if (filter != null && !filter.isEmpty()) {
				this.cores = filter;
			} else {
				this.cores = null;
			}
		}
		
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			// With an active criterion, only Mcu elements whose core short-name set prints
			// identically pass, and other element types are dropped.
			if (cores != null && !cores.contains("---")) {
				if(element instanceof Mcu) {
					final Mcu mcu = (Mcu)element;
					Set<String> core_names = new HashSet<>();
					for (Cpu c : mcu.getCpus()) {
						for (Core _core : c.getCores()) {
							core_names.add(_core.getCpuCore().getShortName());
	                    }
					}
					ret = core_names.toString().equals(cores);
					return ret;
				}
			} else {
				ret = true;
			}
						
			return ret;
		}
		
	}
	
	/**
	 * Keeps a series name when some MCU of exactly that series, compared case-sensitively, has the
	 * chosen core set. A "---" series always passes, and non-String elements fail while a
	 * criterion is active.
	 */
	public class CoreFilterForSerie extends CoreFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			if (cores != null && !cores.contains("---")) {
				if (element instanceof String) {
					String serie = (String)element;
					for(Mcu mcu : getMcuData())
					{
						Set<String> core_names = new HashSet<>();
						for (Cpu c : mcu.getCpus()) {
							for (Core _core : c.getCores()) {
								core_names.add(_core.getCpuCore().getShortName());
		                    }
						}
						if((core_names.toString().equals(cores)) && (mcu.getParentName().equals(serie)))
						{
							return true;
						}
					}
					if(serie.equals("---"))
					{
						return true;
					}
				}
			} else {
				ret = true;
			}
			
						
			return ret;
		}
		
	}
	
	/**
	 * Keeps a core-set entry when some MCU whose parent name equals the inherited selected series
	 * has that core set. With no series or a series containing "---", every entry passes.
	 */
	public class SerieFilterForCore extends SerieFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			if (serie != null && !serie.contains("---")) {
				if (element instanceof Collection) {
					String elementCompare = element.toString();
					for(Mcu mcu : getMcuData())
					{
						Set<String> core_names = new HashSet<>();
						for (Cpu c : mcu.getCpus()) {
							for (Core _core : c.getCores()) {
								core_names.add(_core.getCpuCore().getShortName());
		                    }
						}
						if((core_names.toString().equals(elementCompare)) && (mcu.getParentName().equals(serie)))
						{
							return true;
						}
					}
					// The "---" core entry stays visible even when no MCU of the series matches.
					if(elementCompare.contains("---"))
					{
						return true;
					}
				}
			} else {
				ret = true;
			}
			
						
			return ret;
		}
		
	}
	
	/**
	 * Series names are the parent names of the supported MCUs, deduplicated by the set.
	 */
	@Override
	protected Set<String> getSerieData() {
		Set<String> series = new HashSet<>();
		MCUProductDbResources.getInstance().getSupportedMcus().forEach(m -> series.add(m.getParentName()));
		return series;
	}
}
