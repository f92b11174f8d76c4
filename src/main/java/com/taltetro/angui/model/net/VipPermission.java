package com.taltetro.angui.model.net;

/**
 * One line of the list of what VIP gives.
 */
public class VipPermission {
    private int id;
    private String description;
    private boolean granted;

    public VipPermission(int id, String description, boolean granted) {
        this.id = id;
        this.description = description;
        this.granted = granted;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
