/*
 * A serializable catalog entry holding a name, an int id and a dataRes string through plain
 * getters and setters; serialVersionUID stays 1 while these fields keep their types.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class OriginCatalog implements Serializable{

    private static final long serialVersionUID = 1L;

    String name;
    String dataRes;
    int id;
    public String getDataRes() {
        return dataRes;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public void setDataRes(String dataRes) {
        this.dataRes = dataRes;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }

}
