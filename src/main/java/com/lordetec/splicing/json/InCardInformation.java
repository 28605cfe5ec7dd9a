/*
 * Models a list of input cards, each carrying Index, Type, Signal, Name, an AudioObject, a
 * CardVerObj, a list of crop entries and one text block with font and show settings. Only
 * IncardsBean is static. CropInfoBean, TextInfoBean, FontInfoBean and ShowParaBean are inner
 * classes, so each instance is tied to an enclosing object and must be built through one, as in
 * card.new CropInfoBean() or text.new FontInfoBean(). Getters return the stored lists and objects
 * directly, and setters neither check nor copy what they are given.
 */
package com.lordetec.splicing.json;

import java.util.List;

public class InCardInformation {
    /**
     * Incards is null until setIncards is called, and a null or empty list is kept as given.
     * Callers that iterate getIncards() must therefore check for null.
     */
    private List<IncardsBean> Incards;

    public List<IncardsBean> getIncards() {
        return Incards;
    }

    public void setIncards(List<IncardsBean> Incards) {
        this.Incards = Incards;
    }

    /**
     * IncardsBean is static nested, so a card can be created without an InCardInformation, as new
     * InCardInformation.IncardsBean().
     */
    public static class IncardsBean {
        private int Index;
        private int Type;
        private int Signal;
        /**
         * Audio and Ver reuse the AudioObject and CardVerObj types that OutCardInformation also
         * holds, so a change to those classes affects both card kinds. Both stay null until set.
         */
        private AudioObject Audio;
        private String Name;
        private TextInfoBean TextInfo;
        /**
         * This list uses the inner CropInfoBean declared below, not CropInfo.CropInfoBean. Its
         * Para is a List<Integer> rather than an int[], so entries cannot be moved between the two
         * types without converting.
         */
        private List<CropInfoBean> CropInfo;
        private CardVerObj Ver;

        public int getIndex() {
            return Index;
        }

        public void setIndex(int Index) {
            this.Index = Index;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getSignal() {
            return Signal;
        }

        public void setSignal(int Signal) {
            this.Signal = Signal;
        }

        public AudioObject getAudio() {
            return Audio;
        }

        public void setAudio(AudioObject Audio) {
            this.Audio = Audio;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public TextInfoBean getTextInfo() {
            return TextInfo;
        }

        public void setTextInfo(TextInfoBean TextInfo) {
            this.TextInfo = TextInfo;
        }

        public List<CropInfoBean> getCropInfo() {
            return CropInfo;
        }

        public void setCropInfo(List<CropInfoBean> CropInfo) {
            this.CropInfo = CropInfo;
        }

        public CardVerObj getVer() {
            return Ver;
        }

        public void setVer(CardVerObj Ver) {
            this.Ver = Ver;
        }

        /**
         * Para holds boxed Integers, so an entry may be null. Reading a null entry into an int
         * unboxes it and throws NullPointerException.
         */
        public class CropInfoBean {
            private int Index;
            private List<Integer> Para;

            public int getIndex() {
                return Index;
            }

            public void setIndex(int Index) {
                this.Index = Index;
            }

            public List<Integer> getPara() {
                return Para;
            }

            public void setPara(List<Integer> Para) {
                this.Para = Para;
            }
        }

        /**
         * TextInfoBean holds Content plus one FontInfoBean and one ShowParaBean, and both of those
         * start null. Code that reads font or show settings must therefore handle a TextInfo whose
         * parts were never set.
         */
        public class TextInfoBean {
            private String Content;
            private FontInfoBean FontInfo;
            private ShowParaBean ShowPara;

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public FontInfoBean getFontInfo() {
                return FontInfo;
            }

            public void setFontInfo(FontInfoBean FontInfo) {
                this.FontInfo = FontInfo;
            }

            public ShowParaBean getShowPara() {
                return ShowPara;
            }

            public void setShowPara(ShowParaBean ShowPara) {
                this.ShowPara = ShowPara;
            }

            /**
             * Size and the four int style fields are raw ints with no range check. The accessors
             * expose the names as spelled, Blod and Strickout, so getBlod and getStrickout are
             * what callers must use.
             */
            public class FontInfoBean {
                private String Name;
                private int Size;
                private int Blod;
                private int Italic;
                private int Underline;
                private int Strickout;

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }

                public int getSize() {
                    return Size;
                }

                public void setSize(int Size) {
                    this.Size = Size;
                }

                public int getBlod() {
                    return Blod;
                }

                public void setBlod(int Blod) {
                    this.Blod = Blod;
                }

                public int getItalic() {
                    return Italic;
                }

                public void setItalic(int Italic) {
                    this.Italic = Italic;
                }

                public int getUnderline() {
                    return Underline;
                }

                public void setUnderline(int Underline) {
                    this.Underline = Underline;
                }

                public int getStrickout() {
                    return Strickout;
                }

                public void setStrickout(int Strickout) {
                    this.Strickout = Strickout;
                }
            }

            /**
             * X, Y, W and H are plain ints with no check, so a zero or negative W or H is stored
             * as given. The two colors are strings whose format this class does not enforce.
             */
            public class ShowParaBean {
                private int Visible;
                private int Transparent;
                private int X;
                private int Y;
                private int W;
                private int H;
                private String ForegroundColor;
                private String BackgroundColor;

                public int getVisible() {
                    return Visible;
                }

                public void setVisible(int Visible) {
                    this.Visible = Visible;
                }

                public int getTransparent() {
                    return Transparent;
                }

                public void setTransparent(int Transparent) {
                    this.Transparent = Transparent;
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

                public String getForegroundColor() {
                    return ForegroundColor;
                }

                public void setForegroundColor(String ForegroundColor) {
                    this.ForegroundColor = ForegroundColor;
                }

                public String getBackgroundColor() {
                    return BackgroundColor;
                }

                public void setBackgroundColor(String BackgroundColor) {
                    this.BackgroundColor = BackgroundColor;
                }
            }
        }
    }
}
