/*
 * Names one scene by Index and Sid, with a Name string. The ints read 0 and Name is null until
 * their setters run.
 */
package com.lordetec.splicing.json;

public class SceneInfo {
    private int Index;
    private int Sid;
    private String Name;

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

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
