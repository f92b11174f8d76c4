/*
 * Holds one entry of the searchDbs table as text fields, which AnguidbLocalDal fills from the
 * database and writes back to it. It is Serializable with a fixed serialVersionUID and sorts by
 * id.
 */
package com.taltetro.angui.model.net;

import com.taltetro.mystudiolib.httpbase.BaseEntity;

import java.io.File;
import java.io.Serializable;

public class Anguidb extends BaseEntity implements Serializable,Comparable<Anguidb>{

    private static final long serialVersionUID = 1L;

    private String id=null;
    private String name=null;
    private String version=null;
    private String content=null;
    private String pwd=null;
    private String res=null;
    private String date=null;
    private String textlink=null;
    /**
     * Kept as text here, but AnguidbLocalDal writes it as an integer, so it must hold decimal
     * digits before saving.
     */
    private String isactive=null;
    private String discription=null;

    /**
     * Returns the part of res after its last File.separatorChar, so "dbs/a/b.db" gives "b.db". A
     * res with no separator comes back whole, because lastIndexOf returns -1 and the substring
     * starts at 0. res must not be null.
     */
    public String fetchSrcName() {
        return res.substring(res.lastIndexOf(File.separatorChar) + 1);
    }
    public String getContent() {
        return content;
    }
    public String getDate() {
        return date;
    }
    public String getDiscription() {
        return discription;
    }
    public String getId() {
        return id;
    }
    public String getIsactive() {
        return isactive;
    }
    public String getName() {
        return name;
    }
    public String getPwd() {
        return pwd;
    }
    public String getRes() {
        return res;
    }
    public String getTextlink() {
        return textlink;
    }
    public String getVersion() {
        return version;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setDiscription(String discription) {
        this.discription = discription;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    public void setRes(String res) {
        this.res = res;
    }
    public void setTextlink(String textlink) {
        this.textlink = textlink;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Compares ids as strings, not numbers, so "10" sorts before "9". Both ids must be non-null.
     */
    @Override
    public int compareTo(Anguidb another) {
        return this.getId().compareTo(another.getId());
    }

}
