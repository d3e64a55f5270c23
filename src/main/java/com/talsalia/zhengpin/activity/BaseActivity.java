/*
 * Subclasses must supply view building and data loading, may override the empty variable hook, and
 * look up views by id through getView.
 */
package com.talsalia.zhengpin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 页面基类: 先取参数, 再建控件, 最后加载数据
 *
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        // savedInstanceState is null on a fresh start.
        initViews(savedInstanceState);
        loadData();
    }

    public void initVariables() {
    }

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void loadData();

    public View getView(int id) {
        return findViewById(id);
    }
}
