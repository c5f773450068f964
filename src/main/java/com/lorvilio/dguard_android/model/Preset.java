package com.lorvilio.dguard_android.model;

/**
 * A PTZ camera position saved on the server; the id is what the move request sends.
 */
public class Preset {

    private String id;
    private String name;

    public Preset(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /**
     * The name is what a list row shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
