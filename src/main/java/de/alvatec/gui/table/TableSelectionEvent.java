package de.alvatec.gui.table;

import java.util.EventObject;

/**
 * Event sent to TableSelectionListeners when a table cell has been selected.
 * The source is the table (or synchronizer) that sent the event.
 */
public class TableSelectionEvent extends EventObject {
	private int row;
	private int col;

	/**
	 * @param row view row of the selected cell
	 * @param col view column of the selected cell
	 * @param source the sender of the event
	 */
	public TableSelectionEvent(int row, int col, Object source) {
		super(source);
		this.row=row;
		this.col=col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
}
