/*
 * Builds the board-selection view for the empty-project wizard, where a search field, a series
 * combo and a type combo on the left narrow a table of supported boards on the right. All three
 * viewers draw on the board set from the product database: series come from each board's MCU
 * parent name and types from its board type. Typing or choosing in one control updates shared
 * filter objects and refreshes the other viewers, so each combo lists only values that still have
 * a matching board. The "---" entry in a combo lifts its restriction.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.util.HashSet;
import java.util.Set;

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

public class BoardTargetSelector extends EmptyTargetSelectorAbstract {
	
	final static String BOARD_LABEL = "Board: ";
	final static String FILTER_LABEL = "Board Name filter: ";
	final static String DISCOVERY_LABEL = "Show ST Discovery Boards ";
	final static String EVAL_LABEL = "Show ST EVAL Boards ";
	private static final String TYPE_LABEL = "Type: ";
	/**
	 * These filters are created once per selector and shared by the listeners built in createView.
	 * Each keeps the last search text or selection until the next event resets it.
	 */
	private SearchFilterForSerie searchFilterForSerie = new SearchFilterForSerie();
	private TypeFilterForSerie typeFilterForSerie = new TypeFilterForSerie();
	private TypeFilter typeFilter = new TypeFilter();
	private SerieFilterForType serieFilterForType = new SerieFilterForType();
	private SearchFilterForType searchFilterForType = new SearchFilterForType();
	TableViewer boardTable;
	
	public BoardTargetSelector(IWizard iWizard) {
		wizard = iWizard;
	}
	
    public Composite createView(Composite parent, int style) {
    	Composite main_composite = new Composite(parent, SWT.FILL);
        main_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns: the first holds the search field and combos, the second the board table
        // added below.
        main_composite.setLayout(new GridLayout(2, false));
    	
    	// Target combo
        Composite targetComposite = new Composite(main_composite, SWT.FILL | SWT.BORDER);
        // Two columns so each label sits beside its field on the same row.
        GridLayout grltarget = new GridLayout(2, false);
        grltarget.marginTop = 20;
        grltarget.verticalSpacing = 10;
        targetComposite.setLayout(grltarget);
        GridData tgrd = new GridData(SWT.FILL, SWT.FILL, true, true);
        tgrd.minimumWidth = 200;
		targetComposite.setLayoutData(tgrd);
		GridData grdfield = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		//filter
		Label filterLabel = new Label(targetComposite, style);
        filterLabel.setText(FILTER_LABEL);
		Text filterTxt = new Text(targetComposite, SWT.SEARCH);
		filterTxt.setMessage("Search");
		filterTxt.setLayoutData(grdfield);
		
        //Series
        ComboViewer serieCombo = getSerieCombo(targetComposite, style);
        serieCombo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The series combo drops series with no board matching the search text and, once a type is
        // chosen, series with no board of that type.
        serieCombo.setFilters(searchFilterForSerie, typeFilterForSerie);
        
        //Type
        Label typeLabel = new Label(targetComposite, style);
        typeLabel.setText(TYPE_LABEL);
		ComboViewer typeCombo = new ComboViewer(targetComposite, SWT.BORDER | SWT.READ_ONLY);
		typeCombo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		typeCombo.setContentProvider(ArrayContentProvider.getInstance());
		typeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof String) {
					return (String)element;
				}
				return null;
			}
		});
		// Both elements are cast to String because the input holds only type strings plus "---".
		// Since '-' is below digits and letters, "---" sorts ahead of any type that starts with
		// one.
		typeCombo.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				String t1 = (String)e1;
				String t2 = (String)e2;
				return t1.compareTo(t2);
			}
		});
		typeCombo.setFilters(searchFilterForType, serieFilterForType);
		// getTypeData builds a new HashSet, so adding "---" does not touch the product database's
		// own set.
		Set<String> types = getTypeData();
		types.add("---");	
		typeCombo.setInput(types);
		
    	
		//Board table
		boardTable = getTargetTable(TargetEnum.BOARD, main_composite, style);
		// A board row is shown only if it passes all three filters.
		boardTable.setFilters(serieFilter, searchFilter, typeFilter);
        // The same text goes to all three search filters. The combo selections are then cleared
        // and every viewer is refreshed, so the lists follow the new text.
        filterTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				searchFilterForSerie.setFilter(filterTxt.getText());
				serieCombo.setSelection(null);
				serieCombo.refresh();
				searchFilterForType.setFilter(filterTxt.getText());
				typeCombo.setSelection(null);
				typeCombo.refresh();
				searchFilter.setFilter(filterTxt.getText());
				boardTable.refresh();
			}
		});
        serieCombo.addSelectionChangedListener(event -> {
			ISelection selection = event.getSelection();
			// An empty selection clears both series filters. Its first element is null, so the
			// String branch below is skipped and only the refreshes run.
			if(selection.isEmpty()) {
				serieFilter.setFilter(null);
				serieFilterForType.setFilter(null);
			}
    		if (selection instanceof IStructuredSelection) {
        		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
        		if (selectedElement instanceof String) {
        			serieFilter.setFilter((String) selectedElement);
        			// The search text is passed along, so the type list keeps only types that have
        			// a board in this series whose name contains that text.
        			serieFilterForType.setFilter((String) selectedElement,filterTxt.getText());
        		}
    		}
    		boardTable.refresh();
    		typeCombo.refresh();
		});
        typeCombo.addSelectionChangedListener(event -> {
			ISelection selection = event.getSelection();
			if(selection.isEmpty()) {
				// Same clearing as for the series combo, here for the two type-driven filters.
				typeFilter.setFilter(null,null);
				typeFilterForSerie.setFilter(null,null);
			}
    		if (selection instanceof IStructuredSelection) {
        		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
        		if (selectedElement instanceof String) {
        			// Picking "---" stores "---" as the type, and both TypeFilter and
        			// TypeFilterForSerie then let every element through.
        			typeFilter.setFilter((String) selectedElement,filterTxt.getText());
        			typeFilterForSerie.setFilter((String) selectedElement,filterTxt.getText());
        		}
    		}
    		boardTable.refresh();
    		serieCombo.refresh();
		});
        // The table input is set last, after its filters and the listeners are in place.
        boardTable.setInput(getBoardData());
        return main_composite;
    }

	/**
	 * Boards with a null type add no entry, and the HashSet collapses duplicates: two boards of
	 * the same type give one entry.
	 */
	private Set<String> getTypeData() {
		Set<Board> boards = getBoardData();
		Set<String> types = new HashSet<>();
		boards.forEach(b -> {
			if(b.getBoardType() != null) {
				types.add(b.getBoardType().toString());
			}
		});
		return types;
	}

	
    /**
     * returns the board data
     * @return a set of boards
     */
    private Set<Board> getBoardData() {
		return MCUProductDbResources.getInstance().getSupportedBoards();
    }
    
	/**
	 * returns all series from the data set
	 */
	@Override
	protected Set<String> getSerieData() {
		// Series names come from each board's MCU parent name; boards sharing a parent give one
		// entry.
		Set<Board> boards = getBoardData();
		Set<String> series = new HashSet<>();
		boards.forEach(b -> series.add(b.getMcu().getParentName()));
		return series;
	}

    
    /**
     * Search filter for the series combo: keeps the series that have
     * at least one board whose name matches the search text.
     */
    public class SearchFilterForSerie extends EmptyTargetSelectorAbstract.SearchFilter{

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// With no pattern set, every series is kept. Otherwise a series is kept if some
			// board's lower-cased reference name fully matches the pattern (matches, not find) and
			// its parent name equals the series, ignoring case. "---" is always kept, checked
			// after the loop.
			boolean ret = false;
			if (fFilter != null) {
				if (element instanceof String) {
					String elementCompare = ((String) element).toLowerCase();
					for(Board board : getBoardData()) {
						if(fFilter.matcher(board.getRefName().toLowerCase()).matches() && board.getMcu().getParentName().toLowerCase().equals(elementCompare)) {
							ret = true;
							break;
						}
					}
					if(elementCompare.equals("---")) {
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
     * Search filter for the type combo: keeps the types that have
     * at least one board whose name matches the search text.
     */
    public class SearchFilterForType extends EmptyTargetSelectorAbstract.SearchFilter{

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			if (fFilter != null) {
				if (element instanceof String) {
					String elementCompare = ((String) element).toLowerCase();
					// "---" is returned before the loop, and boards with a null type never count
					// as a match.
					if(elementCompare.equals("---")) {
						return true;
					}
					for(Board board : getBoardData()) {
						if(fFilter.matcher(board.getRefName().toLowerCase()).matches() && board.getBoardType() != null && board.getBoardType().toString().toLowerCase().equals(elementCompare)) {
							ret = true;
							break;
						}
					}
				} 
			} else {
				ret = true;
			}

			return ret;
		}
    	

    }

    
    /**
     * This is filter used to filter those elements (boards) which belong to the type
     * selected in the ComboViewer.
     */
    public class TypeFilter extends ViewerFilter {
    	/**
    	 * Empty strings are stored as null in setFilter, so select treats "" the same as no
    	 * choice.
    	 */
    	String type;
    	String searchInput;
    	public void setFilter(String filter,String searchInput) {
			if(filter != null && !filter.isEmpty()) {
				type = filter;
			} else {
				type = null;
			}
			if(searchInput != null && !searchInput.isEmpty()) {
				this.searchInput = searchInput;
			} else {
				this.searchInput = null;
			}
		}
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			// contains("---") makes the "---" entry switch type filtering off. While a real type
			// is set, elements that are not Boards are rejected.
			if(type != null && !type.contains("---")) {
				if (element instanceof Board) {
					Board board = (Board) element;
					ret = board.getBoardType() != null && board.getBoardType().toString().equals(type);
				}
			}else {
				ret = true;
			}
			
			return ret;
		}
	}
    
	
    public class TypeFilterForSerie extends TypeFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			// A series is kept when some board in it has the selected type and a name containing
			// the search text. This test uses getName and substring containment, not the pattern
			// used by SearchFilterForSerie. Example: type set and search "" gives searchInput
			// null, so any board of that type keeps its series.
			if(type != null && !type.contains("---")) {
				if (element instanceof String) {
					String elementCompare = (String) element;
					if(elementCompare.contains("---")) {
						return true;
					}
					for(Board board : getBoardData()) {
						if(board.getMcu().getParentName().toLowerCase().equals(elementCompare.toLowerCase())) {
							if(board.getBoardType() != null && board.getBoardType().toString().equals(type)) {
								if(searchInput == null || board.getName().toLowerCase().contains(searchInput.toLowerCase())) {
									ret = true;
									break;
								}
							}
						}
					}
				} 
			}else {
				ret = true;
			}
			
			return ret;
		}
    }    	

    public class SerieFilterForType extends EmptyTargetSelectorAbstract.SerieFilter {
		/**
		 * This holds the search text given with the last series choice, or null if that text was
		 * empty.
		 */
		private String searchInput;
    	public void setFilter(String filter,String searchInput) {
			if(filter != null && !filter.isEmpty()) {
				serie = filter;
			} else {
				serie = null;
			}
			if(searchInput != null && !searchInput.isEmpty()) {
				this.searchInput = searchInput;
			} else {
				this.searchInput = null;
			}
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean ret = false;
			// With no series chosen, or "---", every type is kept.
			if (serie == null || serie.contains("---")) {
				ret = true;
			} else {
				if (element instanceof String) {
					String elementCompare = (String) element;
					if (elementCompare.contains("---")) {
						return true;
					}
					for (Board board : getBoardData()) {
						// The type is compared ignoring case, but the parent name must equal the
						// chosen series exactly.
						if (board.getBoardType() != null && board.getBoardType().toString().toLowerCase().equals(elementCompare.toLowerCase()) && board.getMcu().getParentName().equals(serie)) {
							if(searchInput == null || board.getName().toLowerCase().contains(searchInput.toLowerCase())) {
								return true;
							}
						}
					}
				}
			}
			return ret;
		}
    }    		
}
