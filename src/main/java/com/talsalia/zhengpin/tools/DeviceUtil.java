/*
 * Tells whether an app package is installed by asking the package manager for its info and
 * treating the not-found exception as false.
 */
package com.talsalia.zhengpin.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /**
     * 判断包名为packageName的应用是否已安装
     */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
