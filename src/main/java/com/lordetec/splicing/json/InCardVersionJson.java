/*
 * Holds an int ch together with hw, mcu and fpga version strings. It differs from
 * CtrlCardVersionJson only by ch, which reads 0 until set, while the strings start null.
 */
package com.lordetec.splicing.json;

/**
 * desc:incard ver
 */
public class InCardVersionJson {

    private int ch;
    private String hw;
    private String mcu;
    private String fpga;

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public String getHw() {
        return hw;
    }

    public void setHw(String hw) {
        this.hw = hw;
    }

    public String getMcu() {
        return mcu;
    }

    public void setMcu(String mcu) {
        this.mcu = mcu;
    }

    public String getFpga() {
        return fpga;
    }

    public void setFpga(String fpga) {
        this.fpga = fpga;
    }
}
