package de.alvatec.gui.table;

/**
 * Interface for Listener handling TableSelectionEvents.
 */
public interface TableSelectionListener {
	/**
	 * Changes a table selection
	 * @param ts a selection change event
	 */
	public void selectionChanged(TableSelectionEvent ts);
}
