/*
 * Scrollable, header-sortable six-column table of star-list rows showing X, Y, RA, DE, FWHM and
 * magnitude. setTableValues writes one row per item in list order, so a model row index equals the
 * item's list index. changeSelection converts such an index to the possibly sorted view before
 * selecting.
 */
package de.alvatec.starlist.gui;

import de.alvatec.catalog.Coordinate;
import de.alvatec.gui.table.SelectableTable;
import de.alvatec.gui.table.StarListTableModel;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.starlist.StarListItem;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class StarTablePanel extends JPanel {

	private static final long serialVersionUID = -7816706275114076559L;
	
	protected SelectableTable starTable;
	
	/**
	 * The model needs at least six columns, since defineColumnHeader takes six columns from the
	 * header in order.
	 */
	public StarTablePanel(int rows, int cols) {
		super();
		this.setLayout(new BorderLayout());
		starTable = new SelectableTable(new StarListTableModel(rows,cols));
		defineColumnHeader();
		// Lets clicks on a header reorder the view while the model keeps list order.
		starTable.setAutoCreateRowSorter(true);
		JScrollPane scrollPane = new JScrollPane(starTable);
		this.add(scrollPane,BorderLayout.CENTER);
	}

	public StarTablePanel(List<StarListItem> starList) {
		this(25,6);
		// A null or empty list leaves the model's initial blank rows in place.
		if(starList != null && starList.size() > 0)
			setTableValues(starList);
	}

	protected void defineColumnHeader() {
		//X           Y             RA           DE           FWHM         Mag
		Enumeration<TableColumn> cols = starTable.getTableHeader().getColumnModel().getColumns();
		cols.nextElement().setHeaderValue("X");
		cols.nextElement().setHeaderValue("Y");
		cols.nextElement().setHeaderValue("RA");
		cols.nextElement().setHeaderValue("DE");
		cols.nextElement().setHeaderValue("FWHM (pix)");
		cols.nextElement().setHeaderValue("Mag");
	}

	public void addTableSelectionListener(TableSelectionListener tsl) {
		starTable.addTableSelectionListener(tsl);
	}
	
	public void setTableValues(List<StarListItem> starList) {
		
		if(starList != null) {
			int rowindex = 0;
			DefaultTableModel model = (DefaultTableModel)starTable.getModel();
			// Resizing to the list size drops rows left over from an earlier, longer list and from
			// the 25 initial blank rows.
			model.setRowCount(starList.size());

			for(StarListItem sli : starList) {
				model.setValueAt(GuiHelper.formatDouble(sli.star.getDx(), "00000.00"), rowindex, 0);
				model.setValueAt(GuiHelper.formatDouble(sli.star.getDy(), "00000.00"), rowindex, 1);
				Coordinate equCoord = sli.equCoord;
				if(equCoord != null) {
					model.setValueAt(equCoord.getFormatedRaString(), rowindex, 2);
					model.setValueAt(equCoord.getFormatedDecString(), rowindex, 3);
				} else {
					// Cells are cleared explicitly because rows are reused from the previous
					// search.
					model.setValueAt(null, rowindex, 2);
					model.setValueAt(null, rowindex, 3);
				}
				model.setValueAt(GuiHelper.formatDouble(sli.star.getFwhm(), "00.00"), rowindex, 4);
				model.setValueAt(GuiHelper.formatDouble(sli.star.getBrightness(), "000000.00"), rowindex, 5);

				rowindex++;
			}
		}
	}

	public void changeSelection(int rowIndx) {
		// The caller passes a model index, for example from findClosestStarIndex, so it is mapped
		// to the sorted view first.
		int tindx = starTable.convertRowIndexToView(rowIndx);
		starTable.changeSelection(tindx,0);
		
	}

	public int getSelectedRow() {
		return starTable.getSelectedRow();
	}
	
	public void setFwhmArcsec(boolean arcsec) {
		// Only renames the fifth header; with false the header is left as it is.
		if(arcsec) {
			Enumeration<TableColumn> cols = starTable.getTableHeader().getColumnModel().getColumns();
			cols.nextElement();
			cols.nextElement();
			cols.nextElement();
			cols.nextElement();
			cols.nextElement().setHeaderValue("FWHM (\")");
		}
		
	}

}
