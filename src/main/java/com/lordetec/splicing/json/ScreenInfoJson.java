/*
 * Wraps one screen record in ScreenInfo, not a list. That record holds Row, Col, SubRow and
 * SubCol, Hspacing and Vspacing, Mode, Type, BKGvalid, the Res and Name strings, Brightness, an
 * isCurrent int and one ScenePollingParaBean with a List<Integer> Table. Both nested classes are
 * static, and every setter stores its argument unchanged.
 */
package com.lordetec.splicing.json;

import java.util.List;

/**
 * desc:大屏屏幕参数
 */
public class ScreenInfoJson {
    /**
     * ScreenInfo is null until setScreenInfo runs, so calling getScreenInfo().getRow() on an
     * unfilled wrapper throws NullPointerException.
     */
    private ScreenInfoBean ScreenInfo;

    public ScreenInfoBean getScreenInfo() {
        return ScreenInfo;
    }

    public void setScreenInfo(ScreenInfoBean ScreenInfo) {
        this.ScreenInfo = ScreenInfo;
    }

    public static class ScreenInfoBean {
        private int Index;
        private int Row;
        private int Col;
        private int SubRow;
        private int SubCol;
        private int Hspacing;
        private int Vspacing;
        private int Mode;
        private int Type;
        private int BKGvalid;
        private String Res;
        private String Name;
        /**
         * Brightness is a plain int with no range check, so any value, including a negative one,
         * is stored.
         */
        private int Brightness;
        private ScenePollingParaBean ScenePollingPara;
        /**
         * isCurrent and BKGvalid are the only fields here whose names match the bean properties
         * their getters imply; Introspector keeps BKGvalid unchanged because its first two letters
         * are capitals. The rest differ in first-letter case, for example field Row against
         * property row, so field-based and getter-based tools see different keys.
         */
        private int isCurrent;

        public int getIsCurrent() {
            return isCurrent;
        }

        public void setIsCurrent(int isCurrent) {
            this.isCurrent = isCurrent;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int Index) {
            this.Index = Index;
        }

        public int getRow() {
            return Row;
        }

        public void setRow(int Row) {
            this.Row = Row;
        }

        public int getCol() {
            return Col;
        }

        public void setCol(int Col) {
            this.Col = Col;
        }

        public int getSubRow() {
            return SubRow;
        }

        public void setSubRow(int SubRow) {
            this.SubRow = SubRow;
        }

        public int getSubCol() {
            return SubCol;
        }

        public void setSubCol(int SubCol) {
            this.SubCol = SubCol;
        }

        public int getHspacing() {
            return Hspacing;
        }

        public void setHspacing(int Hspacing) {
            this.Hspacing = Hspacing;
        }

        public int getVspacing() {
            return Vspacing;
        }

        public void setVspacing(int Vspacing) {
            this.Vspacing = Vspacing;
        }

        public int getMode() {
            return Mode;
        }

        public void setMode(int Mode) {
            this.Mode = Mode;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getBKGvalid() {
            return BKGvalid;
        }

        public void setBKGvalid(int BKGvalid) {
            this.BKGvalid = BKGvalid;
        }

        public String getRes() {
            return Res;
        }

        public void setRes(String Res) {
            this.Res = Res;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getBrightness() {
            return Brightness;
        }

        public void setBrightness(int Brightness) {
            this.Brightness = Brightness;
        }

        public ScenePollingParaBean getScenePollingPara() {
            return ScenePollingPara;
        }

        public void setScenePollingPara(ScenePollingParaBean ScenePollingPara) {
            this.ScenePollingPara = ScenePollingPara;
        }

        /**
         * Status, Index, TimeCycle and Num are independent ints. Nothing ties Num to the size of
         * Table, so callers must not assume Num equals getTable().size() without checking.
         */
        public static class ScenePollingParaBean {
            private int Index;
            private int TimeCycle;
            private int Num;
            private int Status;
            /**
             * Table is held by reference, and the getter returns that same list, so a caller's
             * edits change this object. A null entry throws NullPointerException when unboxed to
             * an int.
             */
            private List<Integer> Table;

            public int getStatus() {
                return Status;
            }

            public void setStatus(int status) {
                this.Status = status;
            }

            public int getIndex() {
                return Index;
            }

            public void setIndex(int Index) {
                this.Index = Index;
            }

            public int getTimeCycle() {
                return TimeCycle;
            }

            public void setTimeCycle(int TimeCycle) {
                this.TimeCycle = TimeCycle;
            }

            public int getNum() {
                return Num;
            }

            public void setNum(int Num) {
                this.Num = Num;
            }

            public List<Integer> getTable() {
                return Table;
            }

            public void setTable(List<Integer> Table) {
                this.Table = Table;
            }
        }
    }
}
