package de.alvatec.gui.table;

import de.alvatec.base.RGBVal;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Public class implementing the TableModel interface:
 * each cell is rendered as a small square filled with
 * the cell's color, using an ImageIcon.
 */
public class PixelTableModel implements TableModel {
	private int numRows;
	private int numCols;
	public final static int CELL_SIZE=15; //size of a square for a colored pixel
	
	/*
	 * RGB values of the cells
	 */
	private RGBVal[][] data;
	
	public PixelTableModel(int numRows, int numCols) {
		this.numRows=numRows;
		this.numCols=numCols;
		
		data = new RGBVal[this.numRows][this.numCols];
		
		for (int i=0;i<this.numRows; i++) {
			for (int j=0;j<this.numCols;j++) {
				data[i][j]=new RGBVal();
			}
		}
	}
	
	/**
	 * Listeners are not kept. Changes made through setRGBValueAt reach the table only when it
	 * repaints.
	 */
	@Override
	public void addTableModelListener(TableModelListener arg0) {
	}

	@Override
	public Class<?> getColumnClass(int arg) {
		return ImageIcon.class;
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
		RGBVal rgbval =data[row][col];
		// A fresh CELL_SIZE x CELL_SIZE image is built on every call. Nothing is cached.
		BufferedImage bi=new BufferedImage(CELL_SIZE,CELL_SIZE,BufferedImage.TYPE_3BYTE_BGR);
		int[] mul={1<<16, 1<<8,1};
		// Packs the components into 0xRRGGBB. For R=255, G=128, B=0 this gives 0xFF8000.
		// Components above 255 would spill into the neighbouring channel.
		int colorVal=rgbval.getR()*mul[0]+rgbval.getG()*mul[1]+rgbval.getB()*mul[2];
		
		for (int i=0;i<CELL_SIZE;i++) {
			for (int j=0;j<CELL_SIZE;j++) {
				bi.setRGB(i,j,colorVal);
			}
		}
		
		return new ImageIcon(bi);
	}

	@Override
	public boolean isCellEditable(int arg0, int arg1) {
		return false;
	}

	@Override
	public void removeTableModelListener(TableModelListener arg0) {
	}

	@Override
	public void setValueAt(Object arg0, int arg1, int arg2) {
		//not needed
	}

	/**
	 * sets data RGBVal
	 * @param rgbVal
	 * @param row
	 * @param col
	 */
	public void setRGBValueAt(RGBVal rgbVal, int row, int col) {
		// Stores the given reference and fires no table event.
		data[row][col]=rgbVal;
	}
	
	/**
	 * get RGB-value at row, col
	 * @param row
	 * @param col
	 * @return RGB-value at row, col
	 */
	public RGBVal getRGBValueAt(int row, int col) {
		return data[row][col];
	}
}
