/*
 * Holds a Vector of Bild images with typed accessors. The constructors pass straight to Vector and
 * the helpers wrap elementAt, insertElementAt and addElement, so Vector's synchronization and
 * index exceptions apply unchanged.
 */
package de.alvatec.util;

import de.alvatec.bild.Bild;

import java.util.Collection;
import java.util.Vector;

public class BildVector extends Vector<Bild> {

	private static final long serialVersionUID = 78941L;

	public BildVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public BildVector(int initialCapacity) {
		super(initialCapacity);
	}

	public BildVector() {
		super();
	}

	public BildVector(Collection<Bild> c) {
		super(c);
	}

	public Bild getBildAt(int i) {
		return elementAt(i);
	}

	/**
	 * Copies the references into a new array in index order; an empty vector gives a zero-length
	 * array.
	 */
	public Bild[] getBildArray() {
		Bild[] bildArr = new Bild[this.size()];
		for (int i = 0; i<this.size(); i++) {
			bildArr[i] = this.getBildAt(i);
		}
		return bildArr;
	}

	public void insertBildAt(Bild bild, int at) {
		insertElementAt(bild, at);
	}

	public void addBild(Bild bild) {
		addElement(bild);
	}

}
