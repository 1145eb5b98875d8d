/*
 * Vector that holds Bild objects, with typed accessors that cast on read; the inherited methods
 * still accept any object, so a non-Bild element makes getBildAt throw ClassCastException.
 */
package rentebex;

import de.alvatec.bild.Bild;

import java.util.Collection;
import java.util.Vector;

public class BildVector extends Vector {
	public BildVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public BildVector(int initialCapacity) {
		super(initialCapacity);
	}

	public BildVector() {
		super();
	}

	public BildVector(Collection collection) {
		super(collection);
	}

	public Bild getBildAt(int idx) {
		return (Bild) elementAt(idx);
	}

	public Bild[] getBildArray() {
		// Copies references in index order into an array sized to the current count; an empty
		// vector yields a zero-length array.
		Bild[] ar = new Bild[size()];
		for (int i = 0; i < size(); i++) {
			ar[i] = getBildAt(i);
		}
		return ar;
	}

	public void insertBildAt(Bild b, int idx) {
		insertElementAt(b, idx);
	}

	public void addBild(Bild b) {
		addElement(b);
	}
}
