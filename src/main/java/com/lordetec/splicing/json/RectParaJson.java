/*
 * Wraps a list of rectangle entries, each giving Sid, Index, Outch, X, Y, W, H and Spacing, all as
 * ints. The wrapper's getter returns its stored list itself. No entry is validated, so
 * overlapping, zero-sized or negative values are kept as given.
 */
package com.lordetec.splicing.json;

import java.util.List;

public class RectParaJson {
    private List<RectParaBean> RectPara;

    public List<RectParaBean> getRectPara() {
        return RectPara;
    }

    public void setRectPara(List<RectParaBean> RectPara) {
        this.RectPara = RectPara;
    }

    /**
     * RectParaBean is static nested, so entries can be built as new RectParaJson.RectParaBean().
     * Every int field starts at 0, so an entry whose W or H was never set reads 0 there and cannot
     * be told apart from one set to 0.
     */
    public static class RectParaBean {
        private int Sid;
        private int Index;
        private int Outch;
        private int X;
        private int Y;
        private int W;
        private int H;
        private int Spacing;

        public int getSid() {
            return Sid;
        }

        public void setSid(int Sid) {
            this.Sid = Sid;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int Index) {
            this.Index = Index;
        }

        public int getOutch() {
            return Outch;
        }

        public void setOutch(int Outch) {
            this.Outch = Outch;
        }

        public int getX() {
            return X;
        }

        public void setX(int X) {
            this.X = X;
        }

        public int getY() {
            return Y;
        }

        public void setY(int Y) {
            this.Y = Y;
        }

        public int getW() {
            return W;
        }

        public void setW(int W) {
            this.W = W;
        }

        public int getH() {
            return H;
        }

        public void setH(int H) {
            this.H = H;
        }

        public int getSpacing() {
            return Spacing;
        }

        public void setSpacing(int Spacing) {
            this.Spacing = Spacing;
        }
    }
}
