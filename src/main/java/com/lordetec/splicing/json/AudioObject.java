/*
 * Holds five int audio settings with a plain getter and setter for each. No setter checks its
 * value, so any int, including a negative one, is stored as given. Every field reads 0 until its
 * setter runs.
 */
package com.lordetec.splicing.json;

public class AudioObject {
    private int Mode;
    private int Dmute;
    private int Dgain;
    private int Amute;
    private int Again;

    public int getMode() {
        return Mode;
    }

    public void setMode(int Mode) {
        this.Mode = Mode;
    }

    public int getDmute() {
        return Dmute;
    }

    public void setDmute(int Dmute) {
        this.Dmute = Dmute;
    }

    public int getDgain() {
        return Dgain;
    }

    public void setDgain(int Dgain) {
        this.Dgain = Dgain;
    }

    public int getAmute() {
        return Amute;
    }

    public void setAmute(int Amute) {
        this.Amute = Amute;
    }

    public int getAgain() {
        return Again;
    }

    public void setAgain(int Again) {
        this.Again = Again;
    }
}
