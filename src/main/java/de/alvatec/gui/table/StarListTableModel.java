package de.alvatec.gui.table;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the star list. The cells hold the formatted values that the star list
 * writes in; they are shown read-only.
 */
public class StarListTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public StarListTableModel(int numRows, int numCols) {
		super(numRows, numCols);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
