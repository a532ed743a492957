/*
 * Contract for a permission flow that lives inside another activity. PermissionActivity calls
 * create in onCreate and forwards every later event. It builds presenters by reflection, so they
 * need a public no-argument constructor.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs a permission flow inside a host activity, which forwards its lifecycle and results here.
 */
public interface HiPresenter {
    /**
     * @param activity   the host activity that asks the system
     * @param intentData the request, with the extras HiPermission puts
     * @param callback   receives the results
     */
    void create(Activity activity, Intent intentData, PermissionCallback callback);

    void resume();

    void pause();

    void stop();

    void destroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
