package com.lorvilio.dguard_android.model;

import java.io.Serializable;

/**
 * A home automation device of the server. Type "Sensor" is read only; any other type is an output
 * whose state ("ON" or "OFF") can be changed. Serializable so a list of them fits in fragment
 * arguments.
 */
public class Dispositivo implements Serializable {

    private String id;
    private String name;
    private String type;
    private String state;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
