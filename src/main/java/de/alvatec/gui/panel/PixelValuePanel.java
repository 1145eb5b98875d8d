package de.alvatec.gui.panel;

import de.alvatec.gui.table.PixelValueTableModel;
import de.alvatec.gui.table.SelectableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Contains a table showing a matrix of pixel-values.
 * 
 */
public class PixelValuePanel extends JPanel {
    private static final long serialVersionUID = 354871L;

    /** Widget for (integer)-display (table) */
    private SelectableTable valueTable;

    /** Concrete table model to be used with the above table */
    private PixelValueTableModel tableModel;

    /** Number of rows and column for the value matrix */
    private int numRows;
    private int numCols;


    /**
     * Constructor. Creates new pixel-value matrix of given dimensions.
     * @param rows Number of rows
     * @param cols Number of columns
     * @param value Value to initialize the cells with
     */
    public PixelValuePanel(int rows, int cols, int value) {
        numCols = cols;
        numRows = rows;
        // Every cell starts out holding the given value.
        tableModel = new PixelValueTableModel(rows, cols, value);
        buildGUI();
    }


    /**
     * Sets the value for the pixel at position [col, row]. (Table can be repainted immediately)
     * @param value Value to set for the pixel
     * @param row Row where to place the value
     * @param col Column where to place the value
     */
    public void setValueAt(int value, int row, int col) {
        tableModel.setValueAt(value, row, col);
    }
    

    /**
     * Returns the value for the cell at given position.
     * @param row Row
     * @param col Column
     */
    public int getValueAt(int row, int col) {
        // This assumes the model stores Integer values; any other type fails the cast.
        return (Integer) tableModel.getValueAt(row, col);
    }    


    /**
     * Triggers a repaint immediately.
     */
    public void refresh() {
        valueTable.repaint();
    }


    /**
     * Creates the GUI.
     * 
     */
    protected void buildGUI() {
        setLayout(new BorderLayout());              // Root-panel uses border-layout
        JPanel valueTablePanel = new JPanel();      // Container for value-table
        valueTable = new SelectableTable(tableModel);
        // A 9-point font keeps the numbers inside the 35-pixel columns set below.
        final Font font = new Font(null, Font.PLAIN, 9);
        valueTable.setFont(font);
        for (int i = 0; i < numCols; i++) {
            valueTable.getColumnModel().getColumn(i).setPreferredWidth(35);
        }
        valueTablePanel.add(valueTable);
        add(valueTablePanel, BorderLayout.CENTER);
        // Auto-resize can widen columns beyond 35 pixels when more width is available.
        valueTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        valueTable.doLayout();
        // The selected cell is white text on dark grey.
        valueTable.setSelectionForeground(Color.WHITE);
        valueTable.setSelectionBackground(Color.DARK_GRAY);
        valueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        valueTable.setCellSelectionEnabled(true);
        // Initially select the centre cell
        valueTable.getSelectionModel().setLeadSelectionIndex(numRows / 2);
        // The centre is rows / 2 and cols / 2. For 5 this gives index 2; for an even count such as
        // 6 it gives 3, just past the middle.
        valueTable.getColumnModel().getSelectionModel().setLeadSelectionIndex(numCols / 2);
    }


    /**
     * Returns the {@link SelectableTable}.
     * 
     * @return Table
     */
    public SelectableTable getValueTable() {
        return valueTable;
    }


    /**
     * Sets the {@link SelectableTable}
     * @param valueTable Table to set
     */
    public void setValueTable(SelectableTable valueTable) {
        // The table in the panel is not replaced. Only the field changes, so refresh and
        // changeSelection then act on the new table.
        this.valueTable = valueTable;
    }


    /**
     * Returns the table model.
     * @return Table model
     */
    public PixelValueTableModel getTableModel() {
        return tableModel;
    }


    /**
     * Sets the table model.
     * @param tableModel Table model to set
     */
    public void setTableModel(PixelValueTableModel tableModel) {
        // The displayed table is switched to the new model, so setValueAt updates what is shown.
        this.tableModel = tableModel;
        valueTable.setModel(tableModel);
    }


    /**
     * Sets the selected cell of the matrix.
     * @param row Row
     * @param col Column
     */
    public void changeSelection(int row, int col) {
        valueTable.changeSelection(row, col);
    }

}
