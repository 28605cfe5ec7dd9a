/*
 * Wraps a list of window entries, each with Wid, Rev, Sid, X, Y, W, H, Zindex, Wprop, xSrc and
 * CropIndex, all ints. Setters store values unchanged, and getWindows returns the stored list
 * itself rather than a copy.
 */
package com.lordetec.splicing.json;

import java.util.List;

public class WindowInfomation {
    private List<WindowsBean> Windows;

    public List<WindowsBean> getWindows() {
        return Windows;
    }

    public void setWindows(List<WindowsBean> Windows) {
        this.Windows = Windows;
    }

    public static class WindowsBean {
        private int Wid;
        private int Rev;
        private int Sid;
        private int X;
        private int Y;
        private int W;
        private int H;
        private int Zindex;
        private int Wprop;
        /**
         * xSrc is the only lower-case field. Its accessors getXSrc and setXSrc name a bean
         * property XSrc, kept as is because its first two letters are capitals, so the field name
         * and the property name differ in case.
         */
        private int xSrc;
        /**
         * CropIndex, like every field here, defaults to 0. An entry whose setter was never called
         * therefore cannot be told apart from one set to 0.
         */
        private int CropIndex;

        public int getWid() {
            return Wid;
        }

        public void setWid(int Wid) {
            this.Wid = Wid;
        }

        public int getRev() {
            return Rev;
        }

        public void setRev(int Rev) {
            this.Rev = Rev;
        }

        public int getSid() {
            return Sid;
        }

        public void setSid(int Sid) {
            this.Sid = Sid;
        }

        public int getZindex() {
            return Zindex;
        }

        public void setZindex(int Zindex) {
            this.Zindex = Zindex;
        }

        public int getXSrc() {
            return xSrc;
        }

        public void setXSrc(int xSrc) {
            this.xSrc = xSrc;
        }

        public int getCropIndex() {
            return CropIndex;
        }

        public void setCropIndex(int CropIndex) {
            this.CropIndex = CropIndex;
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

        public int getWprop() {
            return Wprop;
        }

        public void setWprop(int Wprop) {
            this.Wprop = Wprop;
        }
    }
}
