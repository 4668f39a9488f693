/*
 * Names one favourites folder and the user account it belongs to; only the name is read back.
 */
package com.taltalia.eyehd.entity;

/**
 * A favourites folder of one user.
 */
public class DeviceFolder {
    private String name;
    private String username;

    public DeviceFolder(String name, String username) {
        this.name = name;
        this.username = username;
    }

    public String getName() {
        return name;
    }
}
