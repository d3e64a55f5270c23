/*
 * Starts activities by class, optionally with extras; one shared instance is created on the first
 * getAppManager call and reused after that.
 */
package com.talsalia.zhengpin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转管理
 *
 */
public class AppManager {

    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
