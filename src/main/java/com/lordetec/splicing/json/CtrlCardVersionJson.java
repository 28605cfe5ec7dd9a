/*
 * Holds hw, mcu and fpga version strings with plain accessors. It has the same fields as
 * CardVerObj but is a separate type, so one cannot be passed where the other is expected.
 */
package com.lordetec.splicing.json;

/**
 * desc:ctrlcard ver
 */
public class CtrlCardVersionJson {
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
