/*
 * Pairs each Android runtime permission string with a short label for the user, so one constant
 * gives both the name to request and the text to explain it.
 */
package baseenum;

import android.Manifest;

/**
 * Runtime permissions the app asks for, each with the words that tell the user what it is for.
 */
public enum EnumPermission {
    CAMERA(Manifest.permission.CAMERA, "相机"),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");

    private final String permission;
    private final String description;

    EnumPermission(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }
}
