/*
 * Builds the screen once from system properties and prints the loaded URL, the title text and
 * whether each of four header views is visible; it asserts nothing, so it passes unless startup
 * throws.
 */
package com.talsalia.zhengpin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsalia.zhengpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, standing in for the device, starts WebActivity from an Intent with
 * -Durl=... (and -Dnomore=true) and prints what the screen then holds. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityStart {

    @Test
    public void start() {
        // A missing -Durl makes System.getProperty return null, which is put as the start URL
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.LOAD_URL, System.getProperty("url"))
                .putExtra("nomore", Boolean.getBoolean("nomore"));
        // setup() drives create, start and resume, so the start URL has already been handed to the
        // WebView before anything is read.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // This reports only what loadUrl received; Robolectric fetches nothing.
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.web_title)).getText());
        for (int id : new int[]{R.id.web_title, R.id.rg, R.id.img_search_pdd, R.id.web_more}) {
            boolean shown = activity.findViewById(id).getVisibility() == View.VISIBLE;
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (shown ? "shown" : "hidden"));
        }
    }
}
