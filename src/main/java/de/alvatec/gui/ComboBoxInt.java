package de.alvatec.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class ComboBoxInt extends JComboBox<Integer> {

	public ComboBoxInt(){
		super();
		// Unbounded width but fixed preferred height, so box layouts stretch it sideways only.
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE,this.getPreferredSize().height));
	}
	
	/** Constructs a new ComboBoxInt filled with the values in the array provided, if 
	 * this is null only an empty Combobox is returned 
	 * @param a the array from which the ComboBox should be filled (if any)
	 */
	public ComboBoxInt(int[] a){
		this();
		if(a!=null){
			for(int i=0;i< a.length;i++){
				this.addItem(a[i]);
			}
		}
		
	}

	/** Returns the selected item as an int */
	public int getSelectedInt() {
		// Unboxing throws NullPointerException when nothing is selected, for example in an empty
		// box.
		return (Integer) super.getSelectedItem();
	}
}
