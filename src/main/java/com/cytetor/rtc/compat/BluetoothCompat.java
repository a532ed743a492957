/*
 * Static helpers that describe paired Bluetooth devices in log output. disableBluetooth() only
 * reads state: when BLUETOOTH_ADMIN is granted and an adapter exists, it logs each bonded device's
 * major-class and device-class labels while the adapter is enabled, then logs the enabled flag.
 * The two label methods switch on BluetoothClass values and return a Chinese label, or a default
 * label when no case matches.
 */
package com.cytetor.rtc.compat;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.util.Set;

public class BluetoothCompat {


    /**
     * Nothing here turns Bluetooth off; the method's only side effects are log lines.
     */
    public static void disableBluetooth() {
        // Any exception thrown inside, for example by getBondedDevices, is caught and ignored, so
        // callers get no signal that the method failed.
        try {
            // Without the permission, the method returns without logging anything.
            int result = ContextCompat.checkSelfPermission(Lite.getContext(), Manifest.permission.BLUETOOTH_ADMIN);
            if (result == PackageManager.PERMISSION_GRANTED) {
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null != bluetoothAdapter) {
                    // Bonded devices are listed only while the adapter is enabled, but the enabled
                    // flag itself is logged in both states.
                    if (bluetoothAdapter.isEnabled()) {
                        final Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                        if (devices.size() > 0) {
                            for (BluetoothDevice device : devices) {
                                // Each line joins a style label taken from getMajorDeviceClass and
                                // a type label taken from getDeviceClass. For example, a device
                                // whose class is 0x0408 gets the 0x0400 style label and the 0x0408
                                // type label.
                                L.i("BluetoothCompat", StringCompat.string(new String[]{":style=", getBluetoothStyleString(device), ",type=", getBluetoothTypeString(device)}));
                            }
                        }
                    }
                    // Logged even when the adapter is disabled, and after any device lines.
                    L.i("BluetoothCompat", StringCompat.string(new Object[]{":", bluetoothAdapter.isEnabled()}));
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Returns the default label for a null device. Otherwise it labels the major class, which
     * getMajorDeviceClass isolates from the high bits, so all device classes in one group, such as
     * 0x0404 and 0x0408, share the 0x0400 label.
     */
    public static String getBluetoothStyleString(BluetoothDevice device) {
        String content = "未知...";
        if (null != device) {
            // Values without a case keep the initial default, which differs from the label given
            // to 0x1F00.
            switch (device.getBluetoothClass().getMajorDeviceClass()) {
                case 0x0000:
                    content = "麦克风";
                    break;
                case 0x0100:
                    content = "电脑";
                    break;
                case 0x0200:
                    content = "电话";
                    break;
                case 0x0300:
                    content = "网络";
                    break;
                case 0x0400:
                    content = "音频设备";
                    break;
                case 0x0500:
                    content = "外部设备";
                    break;
                case 0x0600:
                    content = "镜像";
                    break;
                case 0x0700:
                    content = "穿戴设备";
                    break;
                case 0x0800:
                    content = "玩具";
                    break;
                case 0x0900:
                    content = "健康状况";
                    break;
                case 0x1F00:
                    content = "未知的";
                    break;
            }
        }
        return content;
    }

    /**
     * Labels the full device class, major plus minor bits, so the result is finer than the style
     * label. A null device returns the default, and any value without a case keeps it.
     */
    public static String getBluetoothTypeString(BluetoothDevice device) {
        String content = "未知的...";
        if (null != device) {
            // Cases are grouped by major class in the order 0x0100, 0x0200, 0x0400, 0x0700,
            // 0x0800, 0x0900, with two 0x08xx values placed inside the 0x04xx group.
            switch (device.getBluetoothClass().getDeviceClass()) {

                case 0x0100:
                    content = "未知的电脑设备";
                    break;
                case 0x0104:
                    content = "电脑桌面";
                    break;
                case 0x0108:
                    content = "电脑服务";
                    break;
                case 0x010C:
                    content = "便携式电脑";
                    break;
                case 0x0110:
                    content = "手提电脑或Pad";
                    break;
                case 0x0114:
                    content = "微型电脑";
                    break;
                case 0x0118:
                    content = "可穿戴的电脑";
                    break;

                case 0x0200:
                    content = "未知手机";
                    break;
                case 0x0204:
                    content = "手机";
                    break;
                case 0x0208:
                    content = "无线设备";
                    break;
                case 0x020C:
                    content = "手机卫星";
                    break;
                case 0x0210:
                    content = "手机调节器";
                    break;
                case 0x0214:
                    content = "手机服务数据网";
                    break;


                case 0x0400:
                    content = "未知的";
                    break;
                case 0x0404:
                    content = "可穿戴耳机";
                    break;
                case 0x0408:
                    content = "蓝牙耳机";
                    break;
                case 0x0410:
                    content = "麦克风";
                    break;
                case 0x0414:
                    content = "扬声器";
                    break;
                case 0x0418:
                    content = "头戴式受话器";
                    break;
                case 0x041C:
                    content = "打印机";
                    break;
                case 0x0420:
                    content = "车载设备";
                    break;
                case 0x0424:
                    content = "BOX";
                    break;
                case 0x0428:
                    content = "高保真音频设备";
                    break;
                case 0x042C:
                // Fall-through: both of these values get the same label.
                case 0x0434:
                    content = "录像机";

                    break;
                case 0x0430:
                    content = "照相机录像机";
                    break;

                case 0x0438:
                // 0x0810 belongs to the 0x0800 group but falls through with 0x0438, so the two
                // share one label.
                case 0x0810:
                    content = "可穿戴设备";
                    break;
                case 0x043C:
                    content = "显示器和扬声器";
                    break;
                case 0x0440:
                    content = "conferencing";
                    break;
                case 0x0448:
                // In the same way, 0x0814 shares the label of 0x0448.
                case 0x0814:
                    content = "游戏";
                    break;


                // In every group here, the major class's base value gets that group's
                // unknown-device label.
                case 0x0700:
                    content = "未知的可穿戴设备";
                    break;
                case 0x0704:
                    content = "手腕监听设备";
                    break;
                case 0x0708:
                    content = "客串点寻呼机";
                    break;
                case 0x070C:
                    content = "可穿戴上衣";
                    break;
                case 0x0710:
                    content = "可穿戴头盔";
                    break;
                case 0x0714:
                    content = "可穿戴眼睛";
                    break;

                case 0x0800:
                    content = "玩具未知设备";
                    break;
                case 0x0804:
                    content = "玩具遥控器";
                    break;
                case 0x0808:
                    content = "vehicle";
                    break;
                case 0x080C:
                    content = "玩具doll_action_figure";
                    break;

                case 0x0900:
                    content = "未知健康状态设备";
                    break;
                case 0x0904:
                    content = "健康状态-血压";
                    break;
                case 0x0908:
                    content = "健康状态体温计";
                    break;
                case 0x090C:
                    content = "健康状态体重";
                    break;
                case 0x0910:
                    content = "健康状态葡萄糖";
                    break;
                case 0x0914:
                    content = "健康状态脉搏血氧计";
                    break;
                case 0x0918:
                    content = "健康状态脉搏速来";
                    break;
                case 0x091C:
                    content = "健康状态数据";
                    break;
            }
        }

        return content;
    }

}
