/*
 * Adjusts status bar and navigation bar appearance for activities and dialogs, and detects display
 * notches, combining vendor-specific reflection with standard system UI visibility flags. The
 * light-mode setters first try MIUISetStatusBarLightMode, then FlymeSetStatusBarLightMode. A true
 * result from either picks the short path; otherwise they fall back to a transparent window
 * background, layout-fullscreen flags and, in some setters, fitsSystemWindows on the content's
 * first child. isBangs chains the four hasNotchIn checks, and setupBangsFullScreen uses it to
 * choose how far content extends into the cutout. Most setters replace the decor view's whole
 * visibility mask, so a later call discards flags set by an earlier one; setLightNavigationBar and
 * hideNavigation instead modify the current mask.
 */
package com.quavovo.framework.compat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarCompat {

    /**
     * Returns true only when the reflective step succeeds. That step reads the static
     * EXTRA_FLAG_STATUS_BAR_DARK_MODE value and calls setExtraFlags(value, mask) with that flag as
     * the mask, so darkmode true sets the bit and false clears it without touching other extra
     * flags. Every exception is swallowed, which gives false on windows without this API.
     */
    static boolean MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        try {
            // These flags are applied on every call, whatever darkmode is, and they replace the
            // decor view's visibility mask. A failure here is ignored and does not change the
            // returned result.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } catch (Exception e) {
        }
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field extraFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = extraFlagField.getInt(layoutParams);
            Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagMethod.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Toggles one bit in a vendor field of the window attributes through reflection. It returns
     * true only if every reflective step succeeded; any missing field or access failure yields
     * false.
     */
    static boolean FlymeSetStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkmasterFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuflag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkmasterFlag.setAccessible(true);
            meizuflag.setAccessible(true);
            // The bit comes from a static field, so null is passed as the receiver, while the
            // flags field is per instance and is read from lp. Example: value 0b0101 with bit
            // 0b0010 becomes 0b0111 for darkmode and stays 0b0101 otherwise, since &~bit clears
            // only that bit.
            int bit = darkmasterFlag.getInt(null);
            int value = meizuflag.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuflag.setInt(lp, value);
            // Writing lp back through setAttributes is what makes the window apply the changed
            // flags.
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Requests dark status bar icons. A vendor success only needs the color, while the fallback
     * lays content under the status bar and then pads it back with fitsSystemWindows.
     */
    public static void setStatusBarLightMode(Activity activity, int color) {
        boolean result = MIUISetStatusBarLightMode(activity.getWindow(), true);
        if (!result) {
            result = FlymeSetStatusBarLightMode(activity.getWindow(), true);
        }
        if (result) {
            activity.getWindow().setStatusBarColor(color);
        } else {
            activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(color);
            // Without fitsSystemWindows on the first content child, LAYOUT_FULLSCREEN would let
            // that view draw beneath the status bar; requestApplyInsets makes it re-read the
            // insets now. An empty content view skips this step.
            ViewGroup mContentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
    }

    /**
     * The vendor calls request dark icons only when dark is true. The dark flag then decides the
     * final visibility flags, which replace any flags set earlier instead of adding to them.
     */
    public static void setStatusBarLightMode(Activity activity, int color, boolean dark) {
        boolean result = MIUISetStatusBarLightMode(activity.getWindow(), dark);
        if (!result) {
            result = FlymeSetStatusBarLightMode(activity.getWindow(), dark);
        }
        if (result) {
            // On the vendor success path the color is set first, then the mask chosen by dark.
            // Both masks keep LAYOUT_FULLSCREEN and the light navigation bar and differ only in
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
            activity.getWindow().setStatusBarColor(color);
            if (dark) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |   //字体黑色
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  //字体白色
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            }
        } else {
            // The fallback clears the window background, sets the same masks as the vendor path
            // and then applies the color. Unlike the two-argument overload, it does not set
            // fitsSystemWindows on the content child.
            activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (dark) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |   //字体黑色
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  //字体白色
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            }
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Applies the two-argument setStatusBarLightMode logic to the dialog's window, with the same
     * vendor attempts and the same fallback.
     */
    public static void setStatusBarLightModeDialog(Dialog dialog, int color) {
        Window window = dialog.getWindow();
        boolean result = MIUISetStatusBarLightMode(dialog.getWindow(), true);
        if (!result) {
            result = FlymeSetStatusBarLightMode(dialog.getWindow(), true);
        }
        if (result) {
            window.setStatusBarColor(color);
        } else {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            dialog.getWindow().setStatusBarColor(color);
            ViewGroup mContentView = dialog.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
    }

    /**
     * Takes one of three branches. On API 28 or later with a vendor-reported notch, it hides the
     * status bar, sets layout fullscreen and lets content extend into short-edge cutouts. On API
     * 28 or later without one, it only sets the cutout mode and ignores failures. Below API 28 the
     * window is not changed.
     */
    public static void setupBangsFullScreen(Activity activity) {
        boolean isBangs = isBangs(activity);
        if (Build.VERSION.SDK_INT >= 28 && isBangs) {
            Window window = activity.getWindow();
            //设置页面全屏显示
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // P版本开始支持在窗口页面全屏状态绘制到刘海区(刘海屏或曲面屏等)
            WindowManager.LayoutParams lp = window.getAttributes();
            //代表内容可延伸到刘海区
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            //全屏且延伸至刘海区显示
            window.setAttributes(lp);
            L.i("StatusBarCompat", "->1 setNotch=" + isBangs);
        } else if (Build.VERSION.SDK_INT >= 28){
            try {
                Window window = activity.getWindow();
                // 设置页面延伸到刘海区显示
                WindowManager.LayoutParams lp = window.getAttributes();
                // 代表内容可延伸到刘海区
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }catch (Exception e) {
            }
            L.i("StatusBarCompat", "->2");
        }else {
            L.i("StatusBarCompat", "->3");
        }
    }

    /**
     * 判断手机是否为刘海手机（非android原生）
     */
    public static boolean isBangs(Activity activity) {
        // Uses the application context. The checks run in order and stop at the first true. An
        // exception from any check, including hasNotchInOppo, which has no guard of its own, makes
        // the result false even when a later check would return true.
        Context context = activity.getApplicationContext();
        boolean result = false;
        try {
            if (hasNotchInHuawei(context)
                    || hasNotchInOppo(context)
                    || hasNotchInVivo(context)
                    || hasNotchInMIUI(context)
                    ) {
                result = true;
            }
        } catch (Exception e) {
            //EmptyCatchBlock
        }
        return result;
    }


    /**
     * 判断手机是否为刘海手机（非android原生）
     */
    public static boolean isBangs(Context context) {
        // Runs the same chain as the Activity overload, but with the given context.
        boolean result = false;
        try {
            if (hasNotchInHuawei(context)
                    || hasNotchInOppo(context)
                    || hasNotchInVivo(context)
                    || hasNotchInMIUI(context)
                    ) {
                result = true;
            }
        } catch (Exception e) {
            //EmptyCatchBlock
        }
        return result;
    }

    /**
     * 华为刘海屏判断
     */
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            // Loads a vendor class by name through the context's class loader and calls its static
            // hasNotchInScreen. Where the class is absent, loading throws and the result stays
            // false.
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null)
                ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;

    }

    /**
     * oppo刘海屏判断
     */
    public static boolean hasNotchInOppo(Context context) {
        // Unguarded: it reads a vendor feature flag from the package manager, so any exception
        // reaches the caller, where isBangs catches it.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * vivo刘海屏判断
     */
    public static boolean hasNotchInVivo(Context context) {
        // The two masks are tested one after the other, so a device that reports only rounded
        // corners also counts as notched.
        final int VIVO_NOTCH = 0x00000020;//是否有刘海
        final int VIVO_FILLET = 0x00000008;//是否有圆角
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    // Because of the break, only the first declared method whose name matches
                    // (ignoring case) is used. It is invoked statically with each mask, and its
                    // result is unboxed to boolean.
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
                        if (!ret) {
                            ret = (boolean) method.invoke(FtFeature, VIVO_FILLET);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 小米刘海屏判断
     * 0 if it is not notch ; return 1 means notch
     */
    public static boolean hasNotchInMIUI(Context context) {
        // True only when the property reads exactly "1"; an absent property defaults to "0" and
        // gives false.
        if (TextUtils.equals(System.getProperty("ro.miui.notch", "0"), "1")) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * When ActivityUtil.isDarkModeStatus returns false, this replaces the visibility mask with the
     * light status bar and light navigation bar flags. When it returns true, the window is left
     * unchanged. Any exception is printed and swallowed.
     */
    public static void setSystemUiVisibility(Activity activity) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();

            //夜间模式不需要，且5.1和5.1以上切换 dark,light模式有bug
            if (!ActivityUtil.isDarkModeStatus(activity)) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |   //字体黑色
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );

                //适配6.0以下的手机，部分手机，版本号只执行到27，6.0以下不会，因为执行第一个字体黑色方法是正常的，
                // 所以不再适配6.0以下版本，字体颜色style改为白色
                if(Build.VERSION.SDK_INT <= 27){
                    // On API 27 and below, the vendor helper re-applies the same light flags and
                    // tries its reflective dark-icon flag; its boolean result is ignored.
                    MIUISetStatusBarLightMode(window,true);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setLightNavigationBar(Window window, boolean lightNavigationBar) {
        // The read-modify-write keeps every other visibility bit. Example: called with false on a
        // mask holding LIGHT_STATUS_BAR plus LIGHT_NAVIGATION_BAR, it leaves only
        // LIGHT_STATUS_BAR.
        int visibility = window.getDecorView().getSystemUiVisibility();
        if (lightNavigationBar) {
            visibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            visibility = visibility & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    public static void setNavbarColor(Window window, int color) {
        // The window must draw system bar backgrounds for the navigation bar color to show, so the
        // flag is added before the color is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public static void hideNavigation(Activity activity) {
        int mShowFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // XOR toggles the flags rather than setting them. Starting from no flags, one call turns
        // on HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY, and a second call turns them all
        // off. If FULLSCREEN was already on, the first call clears it.
        mShowFlags = (mShowFlags ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mShowFlags = (mShowFlags ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        mShowFlags = (mShowFlags ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().getDecorView().setSystemUiVisibility(mShowFlags);
    }
}
