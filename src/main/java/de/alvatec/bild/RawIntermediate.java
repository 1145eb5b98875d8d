package de.alvatec.bild;

import java.awt.Dimension;

/**
 * This is plain old data (POJO) for the RAW image data.
 *
 */
public class RawIntermediate {
  private Dimension size;
  private int[][] data;

  /**
   * Instantiates a new raw intermediate.
   *
   * @param width  The width in pixels.
   * @param height The height in pixels.
   */
  public RawIntermediate(int width, int height) {
    // Indexed data[row][column], with height first.
    data = new int[height][width];
    size = new Dimension(width, height);
  }

  /**
   * Gets The size.
   *
   * @return The size.
   */
  public Dimension getSize() {
    return size;
  }

  /**
   * Sets the size.
   *
   * @param size The size to set.
   */
  public void setSize(Dimension size) {
    // Does not resize data; equals iterates over size, so size must not exceed the data array.
    this.size = size;
  }

  /**
   * Gets the data.
   *
   * @return The data.
   */
  public int[][] getData() {
    return data;
  }

  /**
   * Sets the data.
   *
   * @param data The data to set.
   */
  public void setData(int[][] data) {
    this.data = data;
  }

  /**
   * Equals.
   *
   * @param ri the object to test against
   * @return true, if successful
   */
  public boolean equals(RawIntermediate ri) {
    // Overloads rather than overrides equals(Object), so it is only chosen when the argument's
    // static type is RawIntermediate. The loop stops at the first differing value.
    boolean b = true;

    b = size.equals(ri.size);

    if (b) {
      for (int i = 0; i < size.height; i++) {
        for (int j = 0; j < size.width; j++) {
          if (data[i][j] != ri.data[i][j]) {
            b = false;
            break;
          }
        }
        if (!b) {
          break;
        }
      }
    }

    return b;
  }
}
