package de.alvatec.gui.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronizes a selection event from one table with another table.
 */
public class TableSelectionSynchronizer implements TableSelectionListener {
	private SelectableTable tabListeningTo;
	private SelectableTable tabToSynchronize;
	/**
	 * a name of the synchronizer
	 */
	private String nameToSynchronize;
	
	private List<TableSelectionListener> tableSelectionListenerList;
	
	private int lastRowVal;
	private int lastColVal;
	
	/**
	 * Constructor
	 * @param tabListeningTo the table listened to for selection events 
	 * @param tabToSynchronize the table to be changed after a selection
	 */
	public TableSelectionSynchronizer(SelectableTable tabListeningTo, SelectableTable tabToSynchronize) {
		super();
		this.tabListeningTo=tabListeningTo;
		this.tabToSynchronize=tabToSynchronize;
		// The synchronizer starts listening to the source table as soon as it is constructed.
		this.tabListeningTo.addTableSelectionListener(this);
		
		nameToSynchronize="";
		tableSelectionListenerList = new ArrayList<TableSelectionListener>();
		// -1 is never a cell index, so the first selection always passes the duplicate check.
		lastColVal=-1;
		lastRowVal=-1;
	}
	
	public TableSelectionSynchronizer(SelectableTable tabListeningTo, SelectableTable tabToSynchronize, String nameToSynchronize) {
		this(tabListeningTo,tabToSynchronize);
		this.nameToSynchronize=nameToSynchronize;
	}
	
	/**
	 * notification after a table selection
	 * @param rowVal row
	 * @param colVal column of a selection
	 */
	protected void fireTableSelectionEvent(int rowVal, int colVal) {
		if (tableSelectionListenerList.size() > 0) {
			TableSelectionEvent tvsEvt=new TableSelectionEvent(rowVal,colVal,this);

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
	 * removes an observer
	 * @param tsl an observer to delete
	 */
	public void removeTableSelectionListener(TableSelectionListener tsl) {
		tableSelectionListenerList.remove(tsl);
	}

	/**
	 * process event
	 */
	@Override
	synchronized 
	public void selectionChanged(TableSelectionEvent ts) {
		// Repeats of the last cell are ignored. This ends the loop when two synchronizers link
		// tables both ways: A selects B, B's event selects A, and A's event then matches the
		// stored cell and stops.
		if (lastRowVal != ts.getRow() || lastColVal != ts.getCol()) {
			lastRowVal=ts.getRow();
			lastColVal=ts.getCol();			
			// The four-argument overload is used, so the target table also notifies its own
			// listeners.
			tabToSynchronize.changeSelection(ts.getRow(), ts.getCol(), false, false);
			
			// Events passed on name this synchronizer, not either table, as their source.
			fireTableSelectionEvent(ts.getRow(),ts.getCol());
		}
	}

}
