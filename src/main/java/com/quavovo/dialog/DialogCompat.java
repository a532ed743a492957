/*
 * Detects a screen notch from vendor signals: a Huawei utility class loaded by reflection, an OPPO
 * system feature flag, a vivo FtFeature method found by name, and a MIUI property. isBangs ORs the
 * four checks in that order and stops at the first true. Each reflective check swallows its own
 * exceptions and returns false.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

class DialogCompat {
    public static boolean isBangs(Context _context) {
        boolean ret = false;
        try {
            // The OPPO check has no try block of its own, so an exception there lands in this
            // catch, the vivo and MIUI checks are skipped, and the result is false.
            ret = hasNotchInHuawei(_context) ||hasNotchInOppo(_context)||hasNotchInVivo(_context)||hasNotchInMIUI(_context);
        } catch (Exception e) {
        }
        return ret;
    }


    //*************************************************huawei******************************************************

    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // The method is static, so the receiver passed to invoke is ignored, and the boxed
                // result is unboxed to the answer.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    //**********************************************************oppo*************************************
    private static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //**********************************************************vivo*************************************

    private static boolean hasNotchInVivo(Context context) {
        boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeatureClass = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeatureClass.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null) {
                        if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                            // Only the first method whose name matches, ignoring case, is invoked,
                            // and the loop then stops.
                            result = (boolean) method.invoke(ftFeatureClass, 0x00000020);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        return result;
    }

    //************************************************MIUI***********************************************

    private static boolean hasNotchInMIUI(Context context) {
        // Any value other than "1" means no notch, including a missing property, which defaults to
        // "0".
        if (TextUtils.equals(System.getProperty("ro.miui.notch", "0"), "1")) {//0-1,0表示无刘海,1表示有刘海
            return true;
        }
        return false;
    }


}
