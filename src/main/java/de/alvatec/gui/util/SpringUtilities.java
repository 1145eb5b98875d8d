package de.alvatec.gui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layout helper for containers that use a SpringLayout.
 */
public class SpringUtilities
{
	// private c`tor to avoid instances
	private SpringUtilities()
	{
	}

	/**
	 * Lays out the first rows*cols children of parent (added row by row) as a grid in which each
	 * column is as wide as its widest cell and each row as tall as its tallest cell.
	 * The grid starts at (initialX, initialY); xPad and yPad are the gaps between columns and rows.
	 * parent must use a SpringLayout.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// the parent ends one pad after the last column and row
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		pCons.setConstraint(SpringLayout.EAST, x);
		pCons.setConstraint(SpringLayout.SOUTH, y);
	}

	private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols)
	{
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
