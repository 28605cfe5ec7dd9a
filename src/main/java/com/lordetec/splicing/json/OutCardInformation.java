/*
 * Describes one output card: Index, Type, Signal, Name, VideoMode, Sid, audio settings and version
 * strings, with plain accessors and no checks. Unlike InCardInformation, it is a single card
 * object rather than a wrapper around a list.
 */
package com.lordetec.splicing.json;

public class OutCardInformation {
    private int Index;
    private int Type;
    private int Signal;
    private String Name;
    private int VideoMode;
    /**
     * Audio and Ver are null until set, so calling getAudio().getMode() on a card filled without
     * audio throws NullPointerException.
     */
    private AudioObject Audio;
    private int Sid;
    private CardVerObj Ver;

    public int getIndex() {
        return Index;
    }

    public void setIndex(int Index) {
        this.Index = Index;
    }

    public int getSid() {
        return Sid;
    }

    public void setSid(int Sid) {
        this.Sid = Sid;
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

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getVideoMode() {
        return VideoMode;
    }

    public void setVideoMode(int VideoMode) {
        this.VideoMode = VideoMode;
    }

    public AudioObject getAudio() {
        return Audio;
    }

    public void setAudio(AudioObject Audio) {
        this.Audio = Audio;
    }

    public CardVerObj getVer() {
        return Ver;
    }

    public void setVer(CardVerObj Ver) {
        this.Ver = Ver;
    }

}
