/*
 * Serializable user record holding profile texts, an int score, an int active flag and an optional
 * UserAddition. Values are stored as given; nothing validates the id, the email or the sid.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

/**
 * A registered user as the server sends it; id and sid are strings.
 */
public class User implements Serializable {
    /**
     * An explicit serialization version, so Java does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String; ChatActivity puts it straight into request params and Bookmsg sender
     * fields with no conversion.
     */
    private String id;
    private String name;
    private String email;
    private String portrait;
    private String signature;
    private String sid;
    private int score;
    /**
     * An int flag rather than a boolean; its codes are not defined in this class.
     */
    private int isActive;
    /**
     * Serialized with the user. When this field is non-null, writing a User succeeds only if
     * UserAddition is Serializable.
     */
    private UserAddition userAddition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public UserAddition getUserAddition() {
        return userAddition;
    }

    public void setUserAddition(UserAddition userAddition) {
        this.userAddition = userAddition;
    }
}
