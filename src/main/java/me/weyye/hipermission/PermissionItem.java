/*
 * A serializable holder for one permission string plus the display name, icon resource and reason
 * text shown for it; note that the constructor takes the permission first, then the name.
 */
package me.weyye.hipermission;

import java.io.Serializable;

/**
 * One permission to ask for, with the name, icon and reason shown in the request dialog.
 */
public class PermissionItem implements Serializable {
    public String PermissionName;
    public String Permission;
    public int PermissionIconRes;
    public String desc;

    public PermissionItem(String permission, String permissionName, int permissionIconRes, String desc) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
        this.desc = desc;
    }
}
