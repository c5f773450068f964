package com.lorvilio.dguard_android.model;

/**
 * A camera layout of the server; its cameras are looked up by name.
 */
public class LayoutCamera {

    private String guid;
    private String name;

    public LayoutCamera(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is what a list row shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
