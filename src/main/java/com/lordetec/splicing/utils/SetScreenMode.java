/*
 * Holds one screen layout as eight ints, Sid, Row, Col, SubRow, SubCol, Hspacing, Vspacing and
 * Type, read only through getters; no method here assigns them, so a plain new instance reports 0
 * for each.
 */
package com.lordetec.splicing.utils;

public class SetScreenMode {
    private int Sid;
    private int Row;
    private int Col;
    private int SubRow;
    private int SubCol;
    private int Hspacing;
    private int Vspacing;
    private int Type;

    public int getSid() {
        return Sid;
    }
    public int getRow() {
        return Row;
    }
    public int getCol() {
        return Col;
    }
    public int getSubRow() {
        return SubRow;
    }
    public int getSubCol() { return SubCol; }
    public int getHspacing() {
        return Hspacing;
    }
    public int getVspacing() {
        return Vspacing;
    }
    public int getType() {
        return Type;
    }
}
