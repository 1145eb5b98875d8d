/*
 * Sends log calls through the private synchronized out(), which stamps each line with
 * Datum.getDateTime() and writes it to an optional TextOutput, the log file and stdout. Leveled
 * methods print only when their level is at most DEBUG_LEVEL; the others always print. openLog
 * must run before file output begins, and closeLog ends it.
 */
package de.alvatec.util;

import de.alvatec.gui.TextOutput;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class SLogger
{
    // log system settings
    public static final int DEBUG_LOW       = 10;
    public static final int DEBUG_MED       = 9;
    public static final int DEBUG_HIGH      = 8;
    public static final int WARN            = 6;
    public static final int MESSAGE         = 5;
    public static final int LOG_LOW         = 4;
    public static final int LOG_MED         = 3;
    public static final int LOG_HIGH        = 2;
    public static final int ERROR           = 1;
    public static final int FATAL_ERROR = 0;
    /**
     * Threshold for every level check: a message passes when its level is at most 10, so all the
     * constants here pass, LOG_OFF at -1 included.
     */
    public static final int DEBUG_LEVEL = 10;
    public static final int LOG_OFF = -1;

    /**
     * Null until setTextOutput is called; while null, output goes only to the file and stdout.
     */
    private static TextOutput textOutput;
    /**
     * Null until openLog succeeds; out and println skip the file while it is null.
     */
    private static BufferedWriter writer;

    public static void openLog(){
        try
        {
            // Append is false, so each call truncates rentebex.log. If opening fails, the error is
            // logged and writer keeps its previous value.
            writer = new BufferedWriter(new FileWriter("rentebex.log", false));
        } catch (IOException e)
        {
            // A failure to open is reported through out, which reaches only the GUI and stdout
            // when no file is open yet.
            error(e);
        }
    }
    public static void closeLog(){
        try
        {
            writer.close();
        } catch (IOException e)
        {
            error(e);
        }
    }
    public static void msg(int msglvl, String msg)
    {
        // For example msg(5, ...) prints, while a level of 11 prints nothing.
        if (msglvl <= DEBUG_LEVEL)
        {
            out("(MESSAGE)\t"+msg);
        }
    }

    public static void log(int msglvl, String msg)
    {
        if (msglvl <= DEBUG_LEVEL)
        {
            out("(LOG)\t" + msg);
        }
    }

    public static void log(String msg)
    {
        out("(LOG)\t" +msg);
    }

    public static void log(Object msg)
    {
        out("(LOG)\t" +msg);
    }

    public static void debug(int msglvl, String msg)
    {
        if (msglvl <= DEBUG_LEVEL)
        {
            out("(DEBUG)\t"+msg);
        }
    }

    public static void debug(String msg)
    {
        // Uses DEBUG_LEVEL itself as the level, so the check always passes.
        SLogger.debug(DEBUG_LEVEL,msg);
    }

    public static void error(Throwable e)
    {
        out("(ERROR)\t"+e.getClass()+": "+e.getMessage());
        // Each stack frame goes through out separately, so each gets its own timestamp and flush.
        for (StackTraceElement stackTraceElement: e.getStackTrace()) {
            out("(ERROR)\t"+stackTraceElement.toString());
        }
    }

    public static void error(int msglvl, String msg)
    {
        if (msglvl <= DEBUG_LEVEL)
        {
            // Only levels 1 and 0 print here; a level such as WARN (6) passes the threshold but
            // produces no output.
            if (msglvl==ERROR)
            {
                out("(ERROR)\t" + msg);
            }
            if(msglvl==FATAL_ERROR)
            {
                out("(FATAL_ERROR)\t" + msg);
            }
        }
    }

    public static void warn(String msg)
    {
        out("(WARNING)\t" +msg);
    }

    /**
     * No timestamp or newline, and nothing goes to the log file.
     */
    public static void print(String msg) {
        if(textOutput != null){
            textOutput.print(msg);
        }
        System.out.print(msg);
    }

    /**
     * Unlike out(), this adds no timestamp, is not synchronized and does not flush. The line
     * reaches rentebex.log after a later out() flush, closeLog or a full buffer.
     */
    public static void println(String msg){
        if(textOutput != null){
            textOutput.println(msg);
        }

        if(writer != null){
            try
            {
                writer.write(msg +"\n");
            } catch (IOException ex)
            {
               System.out.println("Exception: "+ex.getMessage());
            }
        }

        System.out.println(msg);
    }
    // writes the timestamped line to textOutput (if set), the log file (if open) and stdout
    private synchronized static void out(String msg){
        if(textOutput != null){
            textOutput.println(Datum.getDateTime() +" : "+msg);
        }

        // Flushing after each line keeps the file current even if closeLog is never reached.
        if(writer != null){
            try
            {
                writer.write(Datum.getDateTime() +" : "+msg +"\n");
                writer.flush();
            } catch (IOException ex)
            {
                System.out.println("Exception: "+ex.getMessage());
            }
        }

        // Datum.getDateTime() is called once per sink, so the copies can show different times if
        // its value changes between calls.
        System.out.println(Datum.getDateTime() +" : "+msg);

    }

    public static TextOutput getTextOutput()
    {
        return textOutput;
    }

    public static void setTextOutput(TextOutput textOutput)
    {
        SLogger.textOutput = textOutput;
    }
}
