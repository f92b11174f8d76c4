/*
 * Practice progress record with an id, a bank type and a classify, plus four int settings: mode,
 * down, random and recite.
 */
package com.taltetro.angui.model.tiku;

/**
 * Practice progress of one question list (a row of the Schedule table).
 */
public class Chapter {
    private int id;
    private int dbType;
    private int classify;
    /**
     * Starts at 1, not 0, so a Chapter whose mode is never set reads 1; every other field starts
     * at 0.
     */
    private int mode = 1;
    private int down;
    /**
     * random and recite are int flags rather than booleans; this class does not fix their codes.
     */
    private int random;
    private int recite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public int getRecite() {
        return recite;
    }

    public void setRecite(int recite) {
        this.recite = recite;
    }
}
