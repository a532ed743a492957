/*
 * Classifies the current device from Android resources and build fields: whether it counts as a
 * tablet, whether it is in portrait, and whether it reports a MediaTek chipset. isTablet combines
 * three separate tests with short-circuit OR, so the first one that holds decides and the later
 * ones are not evaluated.
 */
package drl.arch.hybrid.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {

    //This method uses the physical screen size to judge tablet devices.
    static boolean isTablet1(Context context){

        DisplayMetrics dm=context.getResources().getDisplayMetrics();

        // Pixel count over dots per inch gives the height in inches. The int is divided by a
        // float, so the result keeps its fraction. Example: 1920 px at 480 dpi is 4.0 in, squared
        // to 16.
        double x= Math.pow(dm.heightPixels/dm.ydpi, 2);

        // Width follows the same way. 1080 px at 480 dpi is 2.25 in, squared to about 5.06, so the
        // diagonal below is sqrt(21.06), about 4.59 in, and the method returns false.
        double y= Math.pow(dm.widthPixels/dm.xdpi, 2);

        // Screen size
        double screenInches=Math.sqrt(x+y);
        // If the screen size is at least 7 inches it is considered a Tablet.
        if(screenInches>=7.0){
            return true;
        }else{
            return false;
        }
    }

    static boolean isTablet2(Context context){
        UiModeManager uiModeManager=(UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

        // Returns true only when the UI mode is television, so TV devices are treated as tablets
        // by isTablet.
        if(uiModeManager.getCurrentModeType()==Configuration.UI_MODE_TYPE_TELEVISION){
            return true;

        }else{
            return false;
        }
    }

    static boolean isTablet3(Context context){

        // Masking keeps only the screen-size bucket. LARGE and XLARGE return true, while SMALL,
        // NORMAL and UNDEFINED fall through to false.
        int screenSize=(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch(screenSize){
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return true;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
        }
        return false;
    }

    public static boolean isTablet(Context context){

        if(isTablet1(context)||isTablet2(context)||isTablet3(context)){
            return true;
        }
        return false;
    }

    public static boolean isPortrait(Context context) {
        Configuration conf = context.getResources().getConfiguration();

        // Any orientation other than portrait, including undefined, returns false.
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return true;
        } else {
            //横屏
            return false;
        }

    }

    /**
     * 判断当前设备是否是MTK平台的设备
     */
    public static boolean isMTKChipset() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String hardware = Build.HARDWARE.toLowerCase();
       // Either test is enough. The hardware test matches the substring "mt" anywhere in the
       // lowercased hardware name.
       return manufacturer.contains("mediatek")||hardware.contains("mt");
    }
}
