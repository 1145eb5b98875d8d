/*
 * Converts date strings between fixed-position layouts by cutting substrings at set indexes, and
 * renders the current clock or a given java.sql date as zero-padded text. The methods share no
 * state, and each clock method reads its own Calendar. Most slicing methods check neither null nor
 * length, so a null input throws NullPointerException and a too-short one throws
 * StringIndexOutOfBoundsException.
 */
package de.alvatec.util;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Datum {

    private Datum() {
    }
    
    /**
     * Reads an eight-character string as year, month and day: "12345678" becomes "78.56.1234".
     */
    public static String revertDateNoDot(String date) {
        return new StringBuffer(date.substring(6)).append(".").append(date.substring(4, 6)).append(".").append(date.substring(0, 4)).toString();
    }
    
    
    /**
     * Index 2 is compared first, then 1, then 0, so index 2 must hold the most significant part.
     * Returns true when dateBis is equal to or later than dateVon, and false when it is earlier or
     * when either array is null or not three long. Example: dateVon {1,2,9} and dateBis {1,3,9}
     * tie at index 2, and index 1 (3 > 2) returns true.
     */
    public static boolean date1GEdate2(int[] dateVon, int[] dateBis) {
        if (dateVon == null || dateVon.length != 3 || dateBis == null || dateBis.length != 3) return false;

        if (dateBis[2] > dateVon[2]) return true;
        if (dateBis[2] < dateVon[2]) return false;

        if (dateBis[1] > dateVon[1]) return true;
        if (dateBis[1] < dateVon[1]) return false;

        if (dateBis[0] > dateVon[0]) return true;
        if (dateBis[0] < dateVon[0]) return false;

        return true;
    }
    
    
    /**
     * Expects ten characters with separators at indexes 2 and 5, which are dropped whatever they
     * are: "12.34.5678" becomes "56783412".
     */
    public static String tt_mm_jjjjTOjjjmmtt(String date) {
        return new StringBuffer(date.substring(6)).append(date.substring(3, 5)).append(date.substring(0, 2)).toString();
    }
    
    
    /**
     * "12345678" becomes "56783412".
     */
    public static String ttmmjjjjTOjjjjmmtt(String date) {
        return new StringBuffer(date.substring(4)).append(date.substring(2, 4)).append(date.substring(0, 2)).toString();
    }

    
    public static String ttmmjjjjTOtt_mm_jjjj(String date) {
        return dateNoDot(date);
    }

    
    /**
     * "12345678" becomes "5678.34.12".
     */
    public static String ttmmjjjjTOjjjj_mm_tt(String date) {
        return new StringBuffer(date.substring(4)).append(".").append(date.substring(2, 4)).append(".").append(date.substring(0, 2))
                .toString();
    }

    
    /**
     * Of the slicing methods only this one checks its input. A ten-character string with dots at 2
     * and 5 is reordered, so "12.34.5678" becomes "5678.34.12"; anything else, including null, is
     * returned unchanged.
     */
    public static String tt_mm_jjjjTOjjjj_mm_tt(String date) {
        if (date != null && date.length() == 10 && date.substring(2, 3).equals(".") && date.substring(5, 6).equals(".")) {
            return new StringBuffer(date.substring(6)).append(".").append(date.substring(3, 5)).append(".").append(date.substring(0, 2))
                    .toString();
        } else
            return date;
    }

    /**
     * Inserts dots after the second and fourth characters: "12345678" becomes "12.34.5678".
     */
    public static String dateNoDot(String date) {
        return new StringBuffer(date.substring(0, 2)).append(".").append(date.substring(2, 4)).append(".").append(date.substring(4)).toString();
    }

   
    /**
     * Prefixes "0" only below ten, so 7 gives "07" while 123 stays "123".
     */
    private static String fmt(int val) {
        if (val < 10)
            return new StringBuffer("0").append(val).toString();
        else
            return new StringBuffer("").append(val).toString();
    }

    
    
    public static String getDateString(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        String dateString = formatter.format(date);
        return dateString;
    }
    
    public static String getDateStringYMD(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        String dateString = formatter.format(date);
        return dateString;
    }
    
    /**
     * fmt leaves a four-digit year whole, and substring(2,4) then keeps its last two digits.
     */
    public static String getDateStringYYMMDD() {
        Calendar l = Calendar.getInstance();
        return new StringBuffer(fmt(l.get(Calendar.YEAR)).substring(2,4)).append(".").append(fmt(l.get(Calendar.MONTH) + 1)).append(".")
        .append(fmt(l.get(Calendar.DAY_OF_MONTH))).toString();
    }
    
    /**
     * Turns the empty string that getDateStringYMD returns for null back into null.
     */
    public static String getDateStringYMDorNull(Date date) {
        String d = getDateStringYMD(date);
        return d.length() == 0 ? null : d;
    }

    
    public static String getTimestampString(Timestamp ts) {
        if (ts == null)
            return "";
        // Two spaces separate the date part from the time part.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
        String dateString = formatter.format(ts);
        return dateString;
    }

    public static String getDate() {
        Calendar l = Calendar.getInstance();
        return new StringBuffer 
        (fmt(l.get(Calendar.DAY_OF_MONTH))).append(".").append(fmt(l.get(Calendar.MONTH) + 1)).append(".")
                .append(fmt(l.get(Calendar.YEAR))).toString();
    }

    public static String getShortDate() {
        Calendar l = Calendar.getInstance();
        // No separators are written, so the result is ddMMyyyy run together.
        return new StringBuffer(fmt(l.get(Calendar.DAY_OF_MONTH))).append(fmt(l.get(Calendar.MONTH) + 1)).append(fmt(l.get(Calendar.YEAR)))
                .toString();
    }

    public static String getTime() {
        Calendar l = Calendar.getInstance();
        return new StringBuffer(fmt(l.get(Calendar.HOUR_OF_DAY))).append(":").append(fmt(l.get(Calendar.MINUTE))).append(":")
                .append(fmt(l.get(Calendar.SECOND))).toString();
    }
    
    public static String getDateTime() {
        return new StringBuffer(getDate()).append(" ").append(getTime()).toString();
    }
  
    public static String getTimeInMillis() {
        Calendar l = Calendar.getInstance();
        // fmt pads only to two places, so 5 ms gives "05" and 500 ms "500", and the millisecond
        // field has no fixed width.
        return new StringBuffer(fmt(l.get(Calendar.HOUR_OF_DAY))).append(":").append(fmt(l.get(Calendar.MINUTE))).append(":")
                .append(fmt(l.get(Calendar.SECOND))).append(":").append(fmt(l.get(Calendar.MILLISECOND))).toString();
    }

    public static String getShortTime() {
        Calendar l = Calendar.getInstance();
        return new StringBuffer(fmt(l.get(Calendar.HOUR_OF_DAY))).append(fmt(l.get(Calendar.MINUTE))).append(fmt(l.get(Calendar.SECOND)))
                .toString();
    }
   
    public static String yyyy_mm_ddTo_dd_mm_yyyy( String date ) 
    {
        // Takes the year from 0–4, the month from 5–7 and the day from 8 on, whatever the
        // separators are: "1234-56-78" becomes "78.56.1234".
        return new StringBuffer(date.substring(8)).append(".").append(date.substring(5,7))
        .append(".").append(date.substring(0,4)).toString();      
    }
    
    public static String yyyymmddTo_dd_mm_yyyy( String date ) 
    {
        // Cuts the string the same way as revertDateNoDot.
        return new StringBuffer(date.substring(6)).append(".").append(date.substring(4,6))
        .append(".").append(date.substring(0,4)).toString();      
    }
    
    public static long getTimestamp()
    {
        Calendar l = Calendar.getInstance();
        return l.getTime().getTime();
    }
    public static String hhmmss2hhmm( String date )
    {
        // Keeps the first five characters, so "12:34:56" becomes "12:34"; a shorter input throws.
        return date.substring(0,5);
    }
}
