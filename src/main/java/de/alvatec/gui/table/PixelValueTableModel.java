package de.alvatec.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table Model implementation showing individual pixelvalues
 */
public class PixelValueTableModel implements TableModel {
	private int numRows;
	private int numCols;
	/**
	 * Allowed pixel values are the inclusive range minValAllowed..maxValAllowed.
	 */
	private int minValAllowed=0; 
	private int maxValAllowed; 
	List<TableModelListener> listener;
	
	private int[][] data;
	
	/**
	 * Constructor
	 * @param numRows number of rows
	 * @param numCols number of cols
	 * @param maxValAllowed maximum allowed value for each pixel
	 */
	public PixelValueTableModel(int numRows, int numCols, int maxValAllowed) {
		this.maxValAllowed = maxValAllowed;
		this.numRows=numRows;
		this.numCols=numCols;
		
		data = new int[this.numRows][this.numCols];
		
		listener=new ArrayList<TableModelListener>();
	}
	
	@Override
	public void addTableModelListener(TableModelListener listener) {
		this.listener.add(listener);
	}

	@Override
	public Class<?> getColumnClass(int arg) {
		return Integer.class;
	}

	@Override
	public int getColumnCount() {
		return numCols;
	}

	@Override
	public String getColumnName(int arg) {
		return ""+arg;
	}

	@Override
	public int getRowCount() {
		return numRows;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return new Integer(data[row][col]);
	}

	@Override
	public boolean isCellEditable(int arg0, int arg1) {
		return true;
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
		this.listener.remove(listener);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// The value must be an Integer. Any other type throws ClassCastException, and null throws
		// NullPointerException.
		int intValue=((Integer) value).intValue();
		
		// Unchanged or out-of-range values are dropped silently, with no event. For maxValAllowed
		// 255, an entry of 300 leaves the cell as it was.
		if (intValue != data[row][col] && isValInRange(intValue)) {
			data[row][col]=intValue;
			// The event covers exactly one cell: rows row..row in column col.
			fireTableModelEvent(new TableModelEvent(this,row,row,col));
		}
	}
	
	/**
	 * tests if value is in range minValAllowed/maxValAllowed
	 * @param val value
	 * @return true if value is in allowed range
	 */
	private boolean isValInRange(int val) {
		return (val >= minValAllowed && val<= maxValAllowed);
	}
	
	protected void fireTableModelEvent(TableModelEvent event) {
		// A listener that adds or removes listeners from inside tableChanged makes this loop throw
		// ConcurrentModificationException.
		for (TableModelListener listener: this.listener) {
			listener.tableChanged(event);
		}
	}
}
