/*
 * Carries three version strings, hw, mcu and fpga. OutCardInformation and
 * InCardInformation.IncardsBean each hold one of these as Ver. The strings stay null until set.
 */
package com.lordetec.splicing.json;

/**
 * present card ver
 */

public class CardVerObj {
    private String hw;
    private String mcu;
    private String fpga;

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
