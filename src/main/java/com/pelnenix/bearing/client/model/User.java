/*
 * Keeps one process-wide User, created on the first getInstance call. It records whether the user
 * is an app-level admin and the email shown for them.
 */
package com.pelnenix.bearing.client.model;

public class User {

    private static User instance;

    /**
     * False and null until set.
     */
    private boolean adminAtAppLevel;
    private String displayEmail;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public boolean isAdminAtAppLevel() {
        return adminAtAppLevel;
    }

    public void setAdminAtAppLevel(boolean adminAtAppLevel) {
        this.adminAtAppLevel = adminAtAppLevel;
    }

    public String getDisplayEmail() {
        return displayEmail;
    }

    public void setDisplayEmail(String displayEmail) {
        this.displayEmail = displayEmail;
    }

}
