package de.alvatec.gui.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A selectable table. Registered listeners are notified
 * when a cell is selected, e.g. to inform other tables.
 */
public class SelectableTable extends JTable {	
	private static final long serialVersionUID = 1317293228493489496L;

	/**
	 * List of TableSelector listener
	 */
	private List<TableSelectionListener> tableSelectionListenerList;
	
	/**
	 * Constructor
	 */
	public SelectableTable() {
		super();
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Constructor
	 * @param dm a TableModel to use as the data model.
	 */
	public SelectableTable(TableModel dm) {
		super(dm);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Constructor
	 * @param dm a TableModel to use as the data model.
	 * @param cm a TableColumnModel to use as the column model.
	 */
	public SelectableTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Constructor
	 * @param numRows The number of rows the JTable should display by default.
	 * @param numColumns The number of columns the JTable should display by default.
	 */
	public SelectableTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Constructor
	 * @param rowData The rows to display.
	 * @param columnNames Vector of column names.
	 */
	public SelectableTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Constructor
	 * @param rowData The rows to display.
	 * @param columnNames The column names.
	 */
	public SelectableTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * Creates a JTable which is initialized with dm for the
	 * data model, cm for the column model, and sm for the
	 * selection model.
	 * @param dm The TableModel to use as the data model.
	 * @param cm The TableColumnModel to use as the column model.
	 * @param sm The ListSelectionModel to use as the selection model.
	 */
	public SelectableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		tableSelectionListenerList=new ArrayList<TableSelectionListener>();
	}

	/**
	 * For a given pair row/cell do notify observers of the 
	 * changed cell.
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle,boolean extend) {
		// Toggle and extend are always forced to false, so only a single cell is ever selected.
		// Listeners are notified on every call, even when the same cell is chosen again.
		super.changeSelection(rowIndex, columnIndex, false,false);
		fireTableSelectionEvent(rowIndex,columnIndex);
	}
	
	/**
	 * just set the selected cell. 
	 * 
	 */
	public void changeSelection(int rowIndex, int columnIndex) {
		// Moves the selection like the overload above, but notifies no TableSelectionListener.
		super.changeSelection(rowIndex, columnIndex, false,false);
	}
	
	/**
	 * notifies each observer of changed cell
	 * @param rowVal row
	 * @param colVal column
	 */
	protected void fireTableSelectionEvent(int rowVal, int colVal) {
		// No event object is created when nobody listens.
		if (tableSelectionListenerList.size() > 0) {
			TableSelectionEvent tvsEvt=new TableSelectionEvent(rowVal,colVal,this);
			
			// Listeners must not add or remove listeners inside selectionChanged, or iterating the
			// ArrayList throws ConcurrentModificationException.
			for (TableSelectionListener tvsl: tableSelectionListenerList) {
				tvsl.selectionChanged(tvsEvt);
			}
		}
	}
	
	/**
	 * adds an observer
	 * @param tsl a new observer
	 */
	public void addTableSelectionListener(TableSelectionListener tsl) {
		tableSelectionListenerList.add(tsl);
	}
	
	/**
	 * removes  an observer from a list
	 * @param tsl
	 */
	public void removeTableSelectionListener(TableSelectionListener tsl) {
		tableSelectionListenerList.remove(tsl);
	}

	public void clearTable() {
		// Writes an empty String into every cell through setValueAt. Whether that is accepted
		// depends on the table model in use.
		int rowCount=this.getRowCount();
		for (int r=0;r<rowCount;r++) {
			for (int c=0;c<this.getColumnCount();c++) {
				this.setValueAt("", r, c);
			}
		}
	}
}
