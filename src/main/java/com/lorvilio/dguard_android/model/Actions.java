package com.lorvilio.dguard_android.model;

/**
 * A custom event of the server; triggering it sends the guid.
 */
public class Actions {

    private String name;
    private String guid;

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The name is what a list row shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
