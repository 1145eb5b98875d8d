/*
 * Holds the program version; getVersionStr joins major and minor with a dot, then appends
 * VERSION_ADDITION, e.g. "3.11".
 */
package de.alvatec.util;

public class Version {
   public static int MAJOR_VERSION_NUMBER = 3;
   public static int MINOR_VERSION_NUMBER = 11;
   public static String VERSION_ADDITION = "";

   public static String YEAR = "2024";
   
   public static String getVersionStr(){
       return MAJOR_VERSION_NUMBER+"."+MINOR_VERSION_NUMBER+VERSION_ADDITION;
   }
}
