/*
 * Serializable holder of three texts: the offered version, the notes on what changed and the
 * address. None of them is parsed here.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

/**
 * The newest app version the server offers and where to get it.
 */
public class SoftVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Because this is a string, whether it is newer than the installed version is left to the
     * caller; lexical order ranks "1.10" below "1.9".
     */
    private String version;
    private String upThings;
    private String addr;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpThings() {
        return upThings;
    }

    public void setUpThings(String upThings) {
        this.upThings = upThings;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
