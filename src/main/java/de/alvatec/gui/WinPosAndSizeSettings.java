package de.alvatec.gui;

/**
 * Position and size of a window, saved with the settings. The getter/setter pairs are the values
 * exchanged through javax.xml.bind.
 */
public class WinPosAndSizeSettings {

    /**
     * The defaults place a window of 800 x 600 at the top left corner of the screen.
     */
    private int winPosX = 0;
    private int winPosY = 0;
    private int winWidth = 800;
    private int winHeight = 600;

    public WinPosAndSizeSettings() {
    }

    public int getWinPosX() {
        return winPosX;
    }

    public void setWinPosX(int winPosX) {
        this.winPosX = winPosX;
    }

    public int getWinPosY() {
        return winPosY;
    }

    public void setWinPosY(int winPosY) {
        this.winPosY = winPosY;
    }

    public int getWinWidth() {
        return winWidth;
    }

    public void setWinWidth(int winWidth) {
        this.winWidth = winWidth;
    }

    public int getWinHeight() {
        return winHeight;
    }

    public void setWinHeight(int winHeight) {
        this.winHeight = winHeight;
    }
}
