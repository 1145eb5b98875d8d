package de.alvatec.bvcalibration;

import de.alvatec.bild.Background;
import de.alvatec.bild.RGBBild;

/**
 * Equalize background of a given image.
 * Does not change class data but the data of bild.
 */

public class BackgroundEqualizer
{

  /**
   * Equalize the 3 channels by adding offsets that bring each channel
   * background to the level of the middle channel background.
   *  
   * @param bild The given RGB image
   * @param b The Background with the background of each channel as sample values
   * @return bild with adjusted background
   */
  public RGBBild equalizeBackground(RGBBild bild, Background b)
  {
    int[] s = b.getSamples();    
    int rb = s[0];
    int gb = s[1];
    int bb = s[2];
    
    int[] ns = new int[3];
    // The channel whose background lies in the middle is the reference, and the others get offsets
    // toward it. Example: backgrounds 100, 120, 90 give offsets 0, -20, 10. On ties several
    // branches match, but they all yield equal offsets.
    if (((rb >= gb) && (rb <= bb)) || ((rb <= gb) && (rb >= bb)))
    {
      ns[0] = 0;
      ns[1] = rb - gb;
      ns[2] = rb - bb;
    }
    if (((gb >= rb) && (gb <= bb)) || ((gb <= rb) && (gb >= bb)))
    {
      ns[0] = gb - rb;
      ns[1] = 0;
      ns[2] = gb - bb;
    }
    if (((bb >= rb) && (bb <= gb)) || ((bb <= rb) && (bb >= gb)))
    {
      ns[0] = bb - rb;
      ns[1] = bb - gb;
      ns[2] = 0;
    }
    bild.addOffset(new Background(ns), true);    
    return bild;
  }
   
} // End of class BackgroundEqualizer
