/*
 * Drives WebActivity under Robolectric by opening it on a URL, then calling the chrome client, the
 * view client or the JavaScript bridge directly, and checking loaded URLs, view visibility and
 * started intents. The helpers read state through shadows: loaded returns the last URL handed to
 * loadUrl, started pops the next queued intent, and choose taps an item in the newest dialog.
 * Installed apps and intent resolvers exist only where a test registers them on the shadow package
 * manager, so every app check depends on the test alone.
 */
package com.talsalia.zhengpin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talsalia.zhengpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * WebActivity started as Android starts it; the test plays the page's part through the clients
 * that the activity sets on its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Shared site prefix that most tests extend with a path; its scheme and host also appear as
     * the expected Referer in the payment test.
     */
    private static final String MALL = "https://www.mall.example/index.php/";

    /**
     * Both fields are replaced by every open call, so a test that opens twice checks only the
     * newest screen.
     */
    private WebActivity activity;
    private WebView webView;

    /**
     * setup() runs create, start and resume, so on return the start URL is loaded and the activity
     * has set its clients on the WebView.
     */
    private void open(String url, boolean nomore) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.LOAD_URL, url).putExtra("nomore", nomore);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    /**
     * Defaults nomore to false, the setting under which the more-menu tests run.
     */
    private void open(String url) {
        open(url, false);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Tests call this client's callbacks directly to fake progress, titles and file pickers coming
     * from the page.
     */
    private WebChromeClient page() {
        return shadowOf(webView).getWebChromeClient();
    }

    /**
     * Returns the client's answer: true means the activity handled the URL itself, false lets the
     * WebView load it.
     */
    private boolean link(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Only loadUrl calls are recorded, so tests load a blank page first to prove that a later
     * reload really happened.
     */
    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Each call consumes one queued intent; null means nothing was started since the previous
     * call.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A bare PackageInfo is enough for lookups by package name to succeed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Acts on the most recently shown dialog, so it must come after the action that opened that
     * dialog.
     */
    private void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Clicking the more button opens the menu dialog that choose then taps.
     */
    private void more(int item) {
        activity.findViewById(R.id.web_more).performClick();
        choose(item);
    }

    @Test
    public void opensThePageWithItsTitleAndProgress() {
        // With nomore true, the more button is expected to be hidden.
        open(MALL + "goods/detail?id=1", true);
        assertEquals(MALL + "goods/detail?id=1", loaded());
        assertFalse(shown(R.id.web_more));
        ProgressBar progress = activity.findViewById(R.id.web_pg);
        // A progress below 100 must show the bar with that value, and 100 must hide it again.
        page().onProgressChanged(webView, 40);
        assertTrue(shown(R.id.web_pg));
        assertEquals(40, progress.getProgress());
        page().onReceivedTitle(webView, "商品详情");
        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        page().onProgressChanged(webView, 100);
        assertFalse(shown(R.id.web_pg));
    }

    @Test
    public void errorTitleShowsTheErrorPageAndRetryLoadsTheStartAgain() {
        open(MALL + "goods/detail?id=1");
        // The title "404 Error" is expected to replace the WebView with the three error views.
        page().onReceivedTitle(webView, "404 Error");
        assertFalse(shown(R.id.webview));
        assertTrue(shown(R.id.foud_err) && shown(R.id.foud_text) && shown(R.id.button_ok));
        // Loading a blank page first makes the retry button's reload of the start URL observable.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.button_ok).performClick();
        assertEquals(MALL + "goods/detail?id=1", loaded());
        // A normal title afterwards must bring back the WebView and hide every error view.
        page().onReceivedTitle(webView, "商品详情");
        assertTrue(shown(R.id.webview));
        assertFalse(shown(R.id.foud_err) || shown(R.id.foud_text) || shown(R.id.button_ok));

        final boolean[] cancelled = {false};
        // A null SslError is enough here because only the handler call matters: the client is
        // expected to cancel rather than proceed.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void headerFollowsThePageType() {
        // A goods/s path is expected to show the radio group in place of the title.
        open(MALL + "goods/s");
        assertFalse(shown(R.id.web_title));
        assertTrue(shown(R.id.rg));
        // After the blank load, checking the second radio button must reload the search URL.
        webView.loadUrl("about:blank");
        ((RadioButton) activity.findViewById(R.id.rb_2)).setChecked(true);
        assertEquals(MALL + "goods/s", loaded());

        // A welcome page shows the search icon, whose tap opens a new screen on goods/s_ followed
        // by the segment after welcome.
        open(MALL + "welcome/jd");
        assertTrue(shown(R.id.img_search_pdd));
        activity.findViewById(R.id.img_search_pdd).performClick();
        assertEquals(MALL + "goods/s_jd", started().getStringExtra(WebActivity.LOAD_URL));

        // A filter URL with is_tmall=1 maps to the s_tmall search path, built on the shared prefix
        // even though this URL has no index.php.
        open("https://www.mall.example/filter/?goods_type=2&is_tmall=1");
        activity.findViewById(R.id.img_search_pdd).performClick();
        assertEquals(MALL + "goods/s_tmall", started().getStringExtra(WebActivity.LOAD_URL));

        // Any other path keeps the plain title and hides both search headers.
        open(MALL + "about");
        assertTrue(shown(R.id.web_title));
        assertFalse(shown(R.id.rg) || shown(R.id.img_search_pdd));
    }

    @Test
    public void mallLinksOpenInANewScreenOrStayInTheWebView() {
        open(MALL + "index");
        // A super-Search link must be claimed (true) and opened in a new WebActivity on
        // goods/filter carrying only its kw value, so type=2 is dropped.
        assertTrue(link(MALL + "goods/super-Search?type=2&kw=tea"));
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MALL + "goods/filter?kw=tea", intent.getStringExtra(WebActivity.LOAD_URL));

        // A link on another host returns false and starts nothing, leaving the load to the
        // WebView.
        assertFalse(link("https://news.example/today"));
        assertNull(started());

        // A tel: link opens the dialer with the number filled in rather than placing a call.
        link("tel:10086");
        intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void paymentPagesCarryTheSiteAsRefererAndPayAppsOpen() {
        open(MALL + "order/pay?id=7");
        // Payment gateway links load in this WebView with a Referer equal to the page URL cut
        // before its third slash, that is, its scheme and host.
        link("https://mapi.alipay.com/gateway.do?order=7");
        assertEquals("https://mapi.alipay.com/gateway.do?order=7", loaded());
        assertEquals("https://www.mall.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        link("https://wx.tenpay.com/cgi-bin/pay?order=7");
        assertEquals("https://www.mall.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // A pay-app scheme starts nothing while no activity resolves it.
        String alipay = "alipays://platformapi/startApp?order=7";
        link(alipay);
        assertNull(started());
        // Registering a resolver for that scheme lets the second try start the intent with the
        // link unchanged.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "Pay";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
        link(alipay);
        assertEquals(alipay, started().getDataString());

        // This other pay scheme is expected to start with no resolver registered.
        link("weixin://wap/pay?prepayid=7");
        assertEquals("weixin://wap/pay?prepayid=7", started().getDataString());
    }

    @Test
    public void installedShoppingAppsOpen() {
        open(MALL + "goods/detail?id=1");
        // Faking all three installs lets each of the following links hand off to its app.
        install("com.taobao.taobao");
        install("com.jingdong.app.mall");
        install("com.xunmeng.pinduoduo");
        assertTrue(link("https://item.taobao.com/item.htm?id=1"));
        // The web item link is reissued with the app's own scheme in place of https, keeping host,
        // path and query.
        assertEquals("taobao://item.taobao.com/item.htm?id=1", started().getDataString());
        assertTrue(link("openapp.jdmobile://virtual?sku=1"));
        assertEquals("openapp.jdmobile://virtual?sku=1", started().getDataString());
        link("pinduoduo://com.xunmeng.pinduoduo/goods.html?id=1");
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/goods.html?id=1", started().getDataString());
        // After these hand-offs the screen is expected to be finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingShoppingAppsFallBackToTheWeb() {
        open(MALL + "goods/detail?id=1");
        // With nothing installed, the web item link returns false, so the WebView loads it.
        assertFalse(link("https://item.taobao.com/item.htm?id=1"));
        // An app-scheme link is still claimed but starts nothing without its app.
        assertTrue(link("openapp.jdmobile://virtual?sku=1"));
        assertNull(started());
        // Without its app, this link falls back to loading the same path and query on the mobile
        // web site.
        link("pinduoduo://com.xunmeng.pinduoduo/goods.html?id=1");
        assertEquals("https://mobile.yangkeduo.com/goods.html?id=1", loaded());
        // Fallbacks leave the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mapLinkOpensTheChosenMapAppOrAsksToInstallIt() {
        open(MALL + "shop?id=3");
        // The coord and title parameters are what the geo URI is later built from.
        String map = MALL + "map?coord=39.9,116.4&title=shop";
        link(map);
        // Item 0 names a map app that is not installed, so only a toast appears and nothing
        // starts.
        choose(0);
        assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Once item 1's map package is installed, choosing it starts geo: plus the coordinates and
        // ?q= plus the title: 39.9,116.4 and shop give geo:39.9,116.4?q=shop.
        install("com.autonavi.minimap");
        link(map);
        choose(1);
        assertEquals("geo:39.9,116.4?q=shop", started().getDataString());
    }

    @Test
    public void backGoesBackInTheHistoryThenCloses() {
        open(MALL + "a");
        // With two history entries, the first back tap calls goBack once; the second finds nothing
        // left to go back to and finishes.
        shadowOf(webView).pushEntryToHistory(MALL + "a");
        shadowOf(webView).pushEntryToHistory(MALL + "b");
        activity.findViewById(R.id.web_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findPagesCloseAndTheBackKeyGoesBack() {
        // On a find page, the back button closes the screen at once even though there is history.
        open("http://biz.mall.example/find/");
        shadowOf(webView).pushEntryToHistory(MALL + "a");
        shadowOf(webView).pushEntryToHistory("http://biz.mall.example/find/");
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());

        open(MALL + "a");
        shadowOf(webView).pushEntryToHistory(MALL + "a");
        shadowOf(webView).pushEntryToHistory(MALL + "b");
        // The hardware back key steps back first, then finishes once the history is at its start.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MALL + "a", webView.getUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuOpensInTheBrowserAndReloads() {
        open(MALL + "goods/detail?id=1");
        // Item 0 hands the current URL to another app as ACTION_VIEW.
        more(0);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MALL + "goods/detail?id=1", intent.getDataString());
        activity.findViewById(R.id.web_more).performClick();
        // The blank load sits between opening the menu and choosing item 1, so the reload of the
        // page URL can be seen.
        webView.loadUrl("about:blank");
        choose(1);
        assertEquals(MALL + "goods/detail?id=1", loaded());
    }

    @Test
    public void moreMenuNeedsAUrlLongerThanTenCharacters() {
        // This URL is exactly 10 characters long, and both the open and share items are expected
        // to start nothing for it.
        open("http://a.b");
        more(0);
        more(2);
        assertNull(started());
    }

    /**
     * Item 2 shares; the chooser's EXTRA_INTENT holds the intent that carries the shared content.
     */
    private Intent shared() {
        more(2);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareCarriesThePagesMetaTitleDescriptionAndImage() {
        open(MALL + "goods/detail?id=1");
        // local_obj is the name under which the activity registers its JavaScript bridge; these
        // calls mimic the page reporting its share meta tags.
        WebActivity.InJavaScriptLocalObj page = (WebActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("local_obj");
        page.getShareTitle("明前龙井");
        page.getShareDescription("新茶上市");
        page.getShareImage("https://img.mall.example/tea.png");
        Intent send = shared();
        // The subject wraps the title in 【】, and the text is the description, a newline, then the
        // page URL.
        assertEquals("【明前龙井】", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("新茶上市\n" + MALL + "goods/detail?id=1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://img.mall.example/tea.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutMetaUsesTheDefaults() {
        open(MALL + "goods/detail?id=1");
        Intent send = shared();
        // With no meta, defaults apply: a fixed bracketed title, a fixed opening text and the logo
        // file under /mnt/sdcard/data as the image.
        assertEquals("【购物商城】", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("【购物商城】，臻品生活展销平台"));
        assertEquals(Uri.parse("file:///mnt/sdcard/data/logo.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fileChooserPicksAnImageOrNothing() {
        open(MALL + "user/avatar");
        final Uri[][] picked = {null};
        // The lambda stores what the page would receive; the picker is expected to be a chooser
        // wrapping an image GET_CONTENT intent.
        page().onShowFileChooser(webView, value -> picked[0] = value, null);
        Intent chooser = started();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // An OK result with data reaches the page as a one-element Uri array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        page().onShowFileChooser(webView, value -> picked[0] = value, null);
        // A cancelled result must deliver null, which ends the page's pending pick without a file.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }
}
