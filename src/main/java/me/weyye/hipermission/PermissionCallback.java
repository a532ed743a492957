package me.weyye.hipermission;

/**
 * Results of a permission request flow.
 */
public interface PermissionCallback {
    /** The user closed the flow before it ended. */
    void onClose();

    /** The flow ended. */
    void onFinish();

    /** A permission was denied; position is its index in the request. */
    void onDeny(String permission, int position);

    /** A permission was granted; position is its index in the request. */
    void onGuarantee(String permission, int position);
}
