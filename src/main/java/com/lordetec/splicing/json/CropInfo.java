/*
 * Wraps a list of indexed crop entries, each holding an int array Para. The getters hand back the
 * stored list and arrays themselves, not copies, so a caller's edits change this object.
 */
package com.lordetec.splicing.json;

import java.util.List;

public class CropInfo {
    private List<CropInfoBean> CropInfo;

    public List<CropInfoBean> getCropInfo() {
        return CropInfo;
    }

    public void setCropInfo(List<CropInfoBean> CropInfo) {
        this.CropInfo = CropInfo;
    }

    public static class CropInfoBean {
        private int Index;
        private int[] Para;

        public int getIndex() {
            return Index;
        }

        public void setIndex(int Index) {
            this.Index = Index;
        }

        public int[] getPara() {
            return Para;
        }

        public void setPara(int[] Para) {
            this.Para = Para;
        }
    }
}
