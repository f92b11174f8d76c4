/*
 * Record of one VIP offer with an id, a name, and the price and discount kept as texts.
 */
package com.taltetro.angui.model.net;

/**
 * A VIP offer; price and discount are decimal texts.
 */
public class VipOptions {
    private int id;
    private String name;
    /**
     * Any arithmetic needs parsing first; new BigDecimal("9.90") keeps the two decimals exactly,
     * which a double cannot.
     */
    private String price;
    private String discount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
