package de.alvatec.gui.panel;

import de.alvatec.base.RGBVal;
import de.alvatec.gui.table.PixelTableModel;
import de.alvatec.gui.table.SelectableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Contains a widget for colour-display of a matrix of pixels.
 * 
 */
public class PixelPanel extends JPanel {
	private static final long serialVersionUID = 7982639412497895773L;

	/** Widget for colour-display (table) */
	private SelectableTable pixelTable;
	
	/** Concrete table model to be used with the above table */
	private PixelTableModel tableModel;
	
	/** Number of rows and column for the pixel matrix */
	private int numRows;
	private int numCols;
	
	/** Size of one pixel in the table (rectangular) */
	private int cellSize;
	
	
	/**
	 * Constructor. Creates new pixel-matrix of given dimensions.
	 * @param rows Number of rows
	 * @param cols Number of columns
	 */
	public PixelPanel(int rows, int cols) {
		numCols = cols;
		numRows = rows;
		tableModel = new PixelTableModel(rows, cols);
		// This is set before buildGUI, which uses it for both row height and column width, so each
		// pixel is drawn as a 15 x 15 square.
		cellSize = 15;
		buildGUI();
	}
	
	
	/**
	 * Sets the colour-value for the pixel at position [col, row]. Colour-display will get
	 * updated on the next repaint.
	 * @param rgbVal Colour-value for the pixel
	 * @param row Row where to place the pixel
	 * @param col Column where to place the pixel
	 */
	public void setValueAt(RGBVal rgbVal, int row, int col) {
		tableModel.setRGBValueAt(rgbVal, row, col);
	}
	
	
	/**
	 * Triggers a repaint immediately.
	 */
	public void refresh() {
		pixelTable.repaint();
	}
	
	
	/**
	 * Creates the GUI.
	 *
	 */
	protected void buildGUI() {
		setLayout(new BorderLayout());				// Root-panel uses border-layout
		JPanel valueTablePanel = new JPanel();		// Container for value-table
		pixelTable = new SelectableTable(tableModel);
		pixelTable.setRowHeight(cellSize);
		// This assumes the model has exactly numCols columns.
		for (int i = 0; i < numCols; i++) {
			pixelTable.getColumnModel().getColumn(i).setPreferredWidth(cellSize);
		}
		valueTablePanel.add(pixelTable);
		add(valueTablePanel, BorderLayout.CENTER);
        // Auto-resize can stretch columns beyond cellSize if the table is given more width.
        pixelTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // A one-pixel gap between cells lets the black background show as grid lines.
        Dimension dim = new Dimension(1, 1);
        pixelTable.setIntercellSpacing(dim);
        pixelTable.doLayout();
        pixelTable.setBackground(Color.BLACK);
        // Foreground and background are both green, so the selected pixel shows as a solid green
        // square.
        pixelTable.setSelectionForeground(Color.GREEN);
        pixelTable.setSelectionBackground(Color.GREEN);
        pixelTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pixelTable.setCellSelectionEnabled(true);
        // Initially select the centre cell
        pixelTable.getSelectionModel().setLeadSelectionIndex(numRows / 2);
        // The centre is rows / 2 and cols / 2. For 9 this gives index 4; for an even count such as
        // 8 it also gives 4, just past the middle.
        pixelTable.getColumnModel().getSelectionModel().setLeadSelectionIndex(numCols / 2);
	}


	/**
	 * Returns the {@link SelectableTable}.
	 * @return Table
	 */
	public SelectableTable getPixelTable() {
		return pixelTable;
	}


	/**
	 * Sets the {@link SelectableTable}
	 * @param pixelTable Table to set
	 */
	public void setPixelTable(SelectableTable pixelTable) {
		// The table in the panel is not replaced. Only the field changes, so refresh and
		// changeSelection then act on the new table.
		this.pixelTable = pixelTable;
	}


	/**
	 * Returns the table model.
	 * @return Table model
	 */
	public PixelTableModel getTableModel() {
		return tableModel;
	}


	/**
	 * Sets the table model.
	 * @param tableModel Table model to set
	 */
	public void setTableModel(PixelTableModel tableModel) {
		// The displayed table is switched to the new model, so setValueAt updates what is shown.
		this.tableModel = tableModel;
		pixelTable.setModel(tableModel);
	}


	/**
	 * Sets the selected cell of the matrix.
	 * @param row Row
	 * @param col Column
	 */
	public void changeSelection(int row, int col) {
		pixelTable.changeSelection(row, col);
	}

}
