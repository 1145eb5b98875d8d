/*
 * Fills a nine-column star table one row per star, using numEntries as the next free row index.
 * setPhotometricTableValues resets that counter, clears the table and refills it from a list.
 * addTableValue can also append single rows afterwards.
 */
package de.alvatec.photometry.gui;

import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.starlist.gui.StarTablePanel;

import java.util.Enumeration;
import java.util.List;

import javax.swing.table.TableColumn;

public class PhotometricStarTablePanel extends StarTablePanel{

    private static final long serialVersionUID = -3581170160975595811L;
    private int numEntries = 0;

    public PhotometricStarTablePanel(){
        super(30,9);
        // Removing the row sorter keeps rows in the order they are added.
        this.starTable.setRowSorter(null);
    }

    @Override
    protected void defineColumnHeader(){
        // Headers are assigned in column-model order; nextElement throws NoSuchElementException if
        // there are fewer than nine columns.
        Enumeration<TableColumn> colums = this.starTable.getTableHeader().getColumnModel().getColumns();

        TableColumn column;
        column = colums.nextElement();
        column.setHeaderValue("Type");
        column = colums.nextElement();
        column.setHeaderValue("Label");
        column = colums.nextElement();
        column.setHeaderValue("X");
        column = colums.nextElement();
        column.setHeaderValue("Y");
        column = colums.nextElement();
        column.setHeaderValue("FWHM");
        column = colums.nextElement();
        column.setHeaderValue("iMag");
        column = colums.nextElement();
        column.setHeaderValue("vMag");
        column = colums.nextElement();
        column.setHeaderValue("RA");
        column = colums.nextElement();
        column.setHeaderValue("DE");
    }

    public void addTableValue(CatalogStar star){
        if (star != null){
            // Writes into the row after the last one filled, starting at 0 after a reset.
            int row = numEntries;
            starTable.setValueAt(star.getPhotometricData().getType().getMnemonic(), row, 0);
            starTable.setValueAt(star.getPhotometricData().getLabel(), row, 1);
            starTable.setValueAt(GuiHelper.formatDouble(star.getDx(),"00000.00"), row, 2);
            starTable.setValueAt(GuiHelper.formatDouble(star.getDy(),"00000.00"), row, 3);
            starTable.setValueAt(GuiHelper.formatDouble(star.getFwhm(),"00.00"), row, 4);
            starTable.setValueAt(GuiHelper.formatDouble(star.getPhotometricData().getInstrMag(),"000.00"), row, 5);
            starTable.setValueAt(GuiHelper.formatDouble(star.getPhotometricData().getAppMag(),"000.000"),row, 6);
            Coordinate coordRaDec = star.getCoordRaDec();
            // Without coordinates the RA and DE cells are left untouched.
            if (coordRaDec != null){
                starTable.setValueAt(coordRaDec.getFormatedRaString(), row, 7);
                starTable.setValueAt(coordRaDec.getFormatedDecString(), row, 8);
            }
            // Only non-null stars advance the counter, so null entries leave no gap.
            numEntries++;
        }
    }

    public void setPhotometricTableValues(List<CatalogStar> starList){
        // A null list leaves both the table and the counter unchanged.
        if (starList != null){
            // The counter is reset together with the clear so refilling starts at row 0.
            this.numEntries = 0;
            this.starTable.clearTable();
            for (CatalogStar star : starList){
                addTableValue(star);
            }
        }
    }

}
