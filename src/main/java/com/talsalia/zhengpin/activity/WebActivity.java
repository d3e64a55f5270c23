/*
 * Hosts a WebView that shows the page passed in under LOAD_URL and decides where each link the
 * page opens should go. initVariables reads the start URL and flags, initViews builds the toolbar
 * and attaches the WebView clients, and loadData then loads the page. The web client sends dial,
 * map, payment and shopping-app links out as intents, and either reloads the rest here or opens
 * them in a new WebActivity. After each page finishes, injected script calls InJavaScriptLocalObj
 * to fill share_title, description and imageurl. The more-menu later passes these fields to the
 * ShareSDK share sheet, with a screenshot as the fallback image.
 */
package com.talsalia.zhengpin.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talsalia.zhengpin.R;
import com.talsalia.zhengpin.db.DBManager;
import com.talsalia.zhengpin.tools.DeviceUtil;
import com.talsalia.zhengpin.tools.IcallUtils;
import com.talsalia.zhengpin.tools.TUtils;
import com.talsalia.zhengpin.tools.util;
import com.talsalia.zhengpin.ui.MMAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * web页
 *
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the URL to open; callers use it, and so does this class when it starts new
     * copies of itself.
     */
    public static final String LOAD_URL = "url";

    private WebView mWebView;
    private TextView main_title;
    private ProgressBar web_pg;
    private TextView web_back, web_more;
    private WebSettings settings;
    /**
     * Start URL from the intent. It stays empty when no extras are given, and both the first load
     * and the retry button use it.
     */
    private String main_url = "";
    private RadioGroup rg;
    private ImageView foud_err;
    private TextView foud_text;
    private RelativeLayout img_search_pdd;
    private Button button_ok;
    /**
     * Prefix of the current URL. It is refreshed after every http page finishes, and payment pages
     * receive it as their Referer header.
     */
    private String realm = "";
    /**
     * Share fields, filled from the page title and from meta tags through InJavaScriptLocalObj.
     * share_title is cleared whenever the error panel is shown.
     */
    private String share_title = "";
    private String description = "";
    private String imageurl = "";
    /**
     * When true, the more button is hidden, so neither the share menu nor the open-in-browser menu
     * is offered.
     */
    private boolean nomore = false;

    @Override
    public void initVariables() {
        super.initVariables();
        // Without extras every field keeps its default, so loadData loads an empty URL. realm is
        // main_url cut at the index that IcallUtils.getCharacterPosition returns for the URL with
        // three slashes appended.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            main_url = bundle.getString(LOAD_URL);
            realm = main_url.substring(0, IcallUtils.getCharacterPosition(main_url + "///"));
            nomore = bundle.getBoolean("nomore");
        }


    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views. initView must also run before
        // initWebView, because the clients touch the views it finds.
        setContentView(R.layout.web_view);
        initView();
        initWebView();


    }

    @Override
    public void loadData() {
        mWebView.loadUrl(main_url);
    }


    /**
     * Looks up the toolbar, WebView, error panel and tab group, wires their clicks, and picks the
     * header to show from main_url. It reads nomore and main_url, so initVariables must have run
     * first.
     */
    public void initView() {
        web_back = (TextView) getView(R.id.web_back);
        main_title = (TextView) getView(R.id.web_title);
        web_back.setOnClickListener(this);
        web_pg = (ProgressBar) getView(R.id.web_pg);
        mWebView = (WebView) getView(R.id.webview);
        web_more = (TextView) getView(R.id.web_more);
        web_more.setOnClickListener(this);
        img_search_pdd = (RelativeLayout) getView(R.id.img_search_pdd);
        if (nomore) {
            web_more.setVisibility(View.GONE);
        }
        img_search_pdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search button chooses a store search page from the suffix of the page shown
                // now, not from main_url. The suffixes exclude each other, so at most one new
                // WebActivity starts, and none starts on any other page.
                if (mWebView.getUrl() == null) {
                    return;
                }
                if (mWebView.getUrl().endsWith("index.php/welcome/pinduoduo")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebActivity.LOAD_URL, "https://www.mall.example/index.php/goods/s_pinduoduo");
                    AppManager.getAppManager().startActivity(WebActivity.this, WebActivity.class, bundle);
                }
                if (mWebView.getUrl().endsWith("index.php/welcome/jd")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebActivity.LOAD_URL, "https://www.mall.example/index.php/goods/s_jd");
                    AppManager.getAppManager().startActivity(WebActivity.this, WebActivity.class, bundle);
                }
                if (mWebView.getUrl().endsWith("is_tmall=0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebActivity.LOAD_URL, "https://www.mall.example/index.php/goods/s_taobao");
                    AppManager.getAppManager().startActivity(WebActivity.this, WebActivity.class, bundle);
                }
                if (mWebView.getUrl().endsWith("is_tmall=1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebActivity.LOAD_URL, "https://www.mall.example/index.php/goods/s_tmall");
                    AppManager.getAppManager().startActivity(WebActivity.this, WebActivity.class, bundle);
                }
            }
        });
        rg = (RadioGroup) getView(R.id.rg);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both tabs load the same search page in this WebView instead of starting a new
                // activity.
                switch (checkedId) {
                    case R.id.rb_1:
                        mWebView.loadUrl("https://www.mall.example/index.php/goods/s");
                        break;
                    case R.id.rb_2:
                        mWebView.loadUrl("https://www.mall.example/index.php/goods/s");
                        break;
                }
            }

        });

        foud_err = (ImageView) getView(R.id.foud_err);
        foud_text = (TextView) getView(R.id.foud_text);
        button_ok = (Button) getView(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads the start URL, not the page that failed.
                mWebView.loadUrl(main_url);
            }
        });

        //***************判断显示隐藏控件******************

        if (main_url.endsWith("index.php/goods/s") || main_url.endsWith("index.php/goods/quanwang")
                ) {
            // Search pages show the tab group in place of the title, while store front pages and
            // filter pages carrying is_tmall show the search button. Only the last branch sets all
            // three views, so the other branches keep the layout defaults for the views they leave
            // alone.
            main_title.setVisibility(View.GONE);
            rg.setVisibility(View.VISIBLE);
        } else if (main_url.endsWith("index.php/welcome/jd")) {
            img_search_pdd.setVisibility(View.VISIBLE);
        } else if (main_url.endsWith("index.php/welcome/pinduoduo")) {
            img_search_pdd.setVisibility(View.VISIBLE);
        } else if (main_url.contains("filter/?goods_type") && main_url.contains("is_tmall")) {
            img_search_pdd.setVisibility(View.VISIBLE);
        } else {
            main_title.setVisibility(View.VISIBLE);
            rg.setVisibility(View.GONE);
            img_search_pdd.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    private void initWebView() {
        // These settings are applied in order, so the zoom and layout calls made after the clients
        // are attached win. The layout algorithm therefore ends as SINGLE_COLUMN, not
        // NARROW_COLUMNS.
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true); /* 设定支持viewport */
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);/* 支持文件读取 */
        // A cached copy is used whenever one exists, even a stale one; the network is used only on
        // a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);/* 设定缓存模式 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//5.0以上加载http与https混合内容的WEBVIEW
        }
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The name local_obj must match the object that the script injected in onPageFinished
        // calls.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A title containing error in any letter case, or either page-not-found text,
                // swaps the WebView for the error panel and clears share_title. Any other title
                // brings the WebView back and becomes both the header text and the default share
                // title.
                if (title.toLowerCase().contains("error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                    mWebView.setVisibility(View.GONE);
                    foud_err.setVisibility(View.VISIBLE);
                    foud_text.setVisibility(View.VISIBLE);
                    button_ok.setVisibility(View.VISIBLE);
                    share_title = "";

                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    foud_err.setVisibility(View.GONE);
                    foud_text.setVisibility(View.GONE);
                    button_ok.setVisibility(View.GONE);
                    main_title.setText(title);
                    share_title = title;
                }

            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activity.setProgress takes 0 to 10000, so the WebView's 0 to 100 value is
                // scaled; 45 becomes 4500. The bar hides at 100 and shows again as soon as a new
                // load reports a lower value.
                WebActivity.this.setProgress(progress * 100);

                if (progress == 100) {
                    web_pg.setVisibility(View.GONE);
                } else {
                    if (View.GONE == web_pg.getVisibility()) {
                        web_pg.setVisibility(View.VISIBLE);
                    }
                    web_pg.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            // 网页请求上传文件时调用,打开图片选择器
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Only one pending callback is kept; onActivityResult delivers the picked file to
                // it and then clears it. The chooser offers images only, whatever acceptType asks
                // for.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // 5.0以上的WebView调用此方法
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // This callback expects an array, so the single picked Uri is wrapped in one. A
                // null from a cancelled pick stays null, which tells the page that no file was
                // chosen. Returning true tells the WebView the chooser is handled here.
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                }, "", "");
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the meta tags named imageurl, title and description and hands their
                // content to InJavaScriptLocalObj. A missing imageurl or description tag yields an
                // empty string through the {content:''} fallback. A missing title tag skips that
                // call, so the title from onReceivedTitle is kept.
                view.loadUrl("javascript:window.local_obj.getShareImage((document.getElementsByTagName('meta')['imageurl']||{content:''}).content);" + "document.getElementsByTagName('meta')['title']&&window.local_obj.getShareTitle(document.getElementsByTagName('meta')['title'].content);"
                        + "window.local_obj.getShareDescription((document.getElementsByTagName('meta')['description']||{content:''}).content);");

                // getUrl can return null, and non-http pages are left out, so realm keeps the last
                // web prefix.
                if (mWebView.getUrl() != null && mWebView.getUrl().startsWith("http")) {
                    realm = mWebView.getUrl().substring(0, IcallUtils.getCharacterPosition(mWebView.getUrl() + "///"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Links to that mobile web host set realm to the host's root before the scheme
                // checks, so a payment page opened from there gets it as the Referer.
                if (url.contains("https://mobile.yangkeduo.com/")) {
                    realm = "https://mobile.yangkeduo.com/";

                }

                // Each branch below that returns true, or that reaches the final return, stops the
                // WebView from loading the URL itself. The WebView loads the URL only when
                // openTaobaoShopping returns false or when the super call is used. Dial links open
                // the dialer with the number filled in, and URLs with a coord query show the map
                // chooser.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("coord")) {
                    //地图启动
                    Uri uri = Uri.parse(url);
                    String geo = uri.getQueryParameter("coord");
                    String title = uri.getQueryParameter("title");
                    showPromptDialog(geo, title);
                } else if (url.startsWith("alipays://")) {
                    // When no app answers the payment scheme, the branch falls through to the
                    // final return true, so the link is dropped rather than loaded. A failure to
                    // start the app is swallowed.
                    if (checkAliPayInstalled(WebActivity.this)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));//url为支付宝支付地址
                            WebActivity.this.startActivity(intent);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                } else if (url.contains("alipay.com")) {
                    // Payment web pages are loaded here by hand with realm as the Referer, which
                    // is why the method still returns true.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", realm);
                    mWebView.loadUrl(url, extraHeaders);
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));//url为微信支付地址
                    WebActivity.this.startActivity(intent);
                } else if (url.contains("wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", realm);
                    // Same handling as the payment web branch above: realm is sent as the Referer.
                    mWebView.loadUrl(url, extraHeaders);
                } else {
                    // Logs every remaining URL under the dev tag before the shopping-app checks.
                    Log.e("dev", "taobao:" + url);
                    if (url.contains("taobao://") || url.contains(".taobao.com")) {
                        // Returns false when the shopping app is missing, which lets the WebView
                        // open the web page itself.
                        return openTaobaoShopping(url);
                    } else if (url.contains("openapp.jdmobile://")) {
                        // openJindongShopping always returns true, so the link is consumed whether
                        // or not the app is installed.
                        return openJindongShopping(url);
                    } else if (url.contains("pinduoduo://")) {
                        // This call returns nothing, so the branch ends at the final return true.
                        openPinduoduoShopping(url);
                    } else if (url.startsWith("http")) {
                        if (url.contains("goods/")) {
                            Bundle bundle = new Bundle();
                            bundle.putString(WebActivity.LOAD_URL,
                                    url.replace("super-Search?type=1&", "filter?").replace("super-Search?type=2&", "filter?"));
                            AppManager.getAppManager().startActivity(WebActivity.this, WebActivity.class, bundle);
                        } else {
                            final WebView.HitTestResult hitTestResult = v.getHitTestResult();

                            // When the WebView reports no hit test result, the URL is loaded in
                            // this view and consumed; otherwise the default handling decides.
                            if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                                v.loadUrl(url);

                                return true;
                            }

                            return super.shouldOverrideUrlLoading(v, url);
                        }
                    }
                }
                // Any other scheme with no branch above is consumed without being loaded.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the request for that page.
                handler.cancel();

            }
        });
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the WebView.
                return false;
            }
        });

    }

    /**
     * 打开拼多多APP调转详情页
     *
     * @param url
     */
    private void openPinduoduoShopping(String url) {
        // With the app installed, the link is handed to it and this screen steps back one page. It
        // closes instead when there is no history, or when checkExit reports a discovery page.
        // Without the app, the app-scheme prefix is swapped for the mobile web address and the
        // page is loaded here.
        if (DeviceUtil.checkPackage(this, "com.xunmeng.pinduoduo")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            startActivity(intent);
            if (mWebView.canGoBack() && !checkExit()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            mWebView.loadUrl(url.replace("pinduoduo://com.xunmeng.pinduoduo/", "https://mobile.yangkeduo.com/"));
        }

    }

    /**
     * 打开淘宝APP跳转到商品详情
     *
     * @param url
     */
    private boolean openTaobaoShopping(String url) {
        boolean handled = false;
        if (DeviceUtil.checkPackage(this, "com.taobao.taobao")) {
            if (url.contains("https")) {
                url = url.replaceFirst("^https", "taobao");
            }
            if (url.contains("http")) {
                url = url.replaceFirst("^http", "taobao");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
            handled = true;
        }
        return handled;
    }

    /**
     * 打开京东APP跳转到商品详情
     */
    private boolean openJindongShopping(String url) {
        // handled starts true and never changes. The app is launched only when it is installed;
        // otherwise nothing happens.
        boolean handled = true;
        if (DeviceUtil.checkPackage(this, "com.jingdong.app.mall")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return handled;
    }

    /**
     * Pending upload callback stored by openFileChooser, then consumed and cleared by
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that ties the chooser result back to mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                // The toolbar back button steps back in page history, except on a discovery page,
                // where it closes the screen.
                if (mWebView.canGoBack() && !checkExit()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_more:
                // The menu acts on the page shown now, not on main_url.
                showPromptDialog(this, mWebView.getUrl());
                break;

        }
    }

    /**
     * Item 0 opens the URL in an external viewer, item 1 reloads it here, and item 2 saves a
     * screenshot and opens sharing for the current page. Items 0 and 2 need a URL longer than 10
     * characters; item 1 does not check the URL.
     */
    public void showPromptDialog(Context context, final String url) {
        String[] pro = context.getResources().getStringArray(R.array.dial_item_three);
        String title = "";
        MMAlert.showAlert(context, title, pro, null, new MMAlert.OnAlertSelectId() {

            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        if (url != null) {
                            if (url.length() > 10) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 1:
                        mWebView.loadUrl(url);
                        break;
                    case 2:
                        if (url != null && url.length() > 10) {
                            // 调用截屏
                            screenshot();
                            // screenshot runs synchronously before this call, so the file exists
                            // by the time showShare looks for it, unless the write failed.
                            if (!util.isNull(mWebView.getUrl())) {
                                showShare(share_title, description, mWebView.getUrl(), imageurl);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void showShare(String title, String content, String url, String imageurl) {
        // Each empty field falls back to a default. The title falls back to the app name in
        // brackets and the text to a fixed promotional line. The image uses the meta image URL
        // first, then the saved screenshot, then the DBManager image file. Any exception is
        // printed, and the share sheet is not shown.
        try {
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            // 分享时显示的标题
            if (util.isNull(title)) {
                oks.setTitle("【" + getString(R.string.app_name) + "】");
            } else {
                oks.setTitle("【" + title + "】");
            }
            // 点击后标题跳转的url
            oks.setTitleUrl(url);
            // 分享时显示的内容
            if (util.isNull(content)) {
                oks.setText("【" + getString(R.string.app_name) + "】，臻品生活展销平台，为企业广告、展销、推广，购买立省，分享立赚。");
            } else {
                oks.setText(content);
            }

            // 分享图片路径或url
            if (!util.isNull(imageurl)) {
                oks.setImageUrl(imageurl);
            } else {
                // 截屏图片路径
                if (new File("/mnt/sdcard/data/screenshot.png").exists()) {
                    oks.setImagePath("/mnt/sdcard/data/screenshot.png");
                } else {
                    oks.setImagePath("/mnt/sdcard/data/" + DBManager.IMAGE_NAME);
                }
            }
            oks.setUrl(url);

            // 网站名称
            oks.setSite(getString(R.string.app_name));
            // 网站地址
            oks.setSiteUrl(url);
            // 显示编辑页面
            oks.show(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in history or finishes, and unlike the toolbar button it ignores
        // checkExit. It returns false even though the action has already run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // The result is null when the user cancels or no intent comes back. The callback is
            // then cleared, so a later result is not delivered twice.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

    private void screenshot() {
        // run is called directly, so the capture and the PNG write happen on the calling thread.
        // The decor view's drawing cache includes the toolbar as well as the page. Write failures
        // are ignored, which leaves any older screenshot file in place.
        new Runnable() {

            @Override
            public void run() {
                View dView = getWindow().getDecorView();
                dView.setDrawingCacheEnabled(true);
                dView.buildDrawingCache();
                Bitmap bmp = dView.getDrawingCache();
                if (bmp != null) {
                    try {
                        // 图片文件路径
                        String filePath = "/mnt/sdcard/data/screenshot.png";
                        File file = new File(filePath);
                        try (FileOutputStream os = new FileOutputStream(file)) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.run();
    }


    /**
     * Called from page script under the name local_obj. Each method overwrites one share field
     * with whatever string the page passes, an empty string included.
     */
    final class InJavaScriptLocalObj {
        // 网页添加网站标题,点击分享时使用
        @JavascriptInterface
        public void getShareTitle(String stitle) {
            share_title = stitle;
        }

        // 网页添加网站描述,点击分享时使用
        @JavascriptInterface
        public void getShareDescription(String sdescription) {
            description = sdescription;
        }

        // 网页添加网站分享图片,点击分享时使用
        @JavascriptInterface
        public void getShareImage(String imageUrl) {
            imageurl = imageUrl;
        }
    }

    /**
     * Map chooser for coord links. Each entry builds a geo: URI from the coord and title query
     * values and starts a viewer only when the matching map app is installed; otherwise a short
     * toast asks the user to install it. The intent names no package, so the system picks which
     * app handles it.
     */
    public void showPromptDialog(final String geo, final String title) {
        String pro[] = getResources().getStringArray(R.array.dial_item_map);
        String content = "";
        MMAlert.showAlert(WebActivity.this, content, pro, null, new MMAlert.OnAlertSelectId() {

            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        if (isAvilible(WebActivity.this, "com.baidu.BaiduMap")) {
                            Log.e("dev", "打开百度地图");
                            Uri mUri = Uri.parse("geo:" + geo + "?q=" + title);
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                            startActivity(mIntent);
                        } else {
                            TUtils.showShort(WebActivity.this, "请安装百度地图");
                        }
                        break;
                    case 1:
                        if (isAvilible(WebActivity.this, "com.autonavi.minimap")) {
                            Log.e("dev", "打开高德地图");
                            Uri mUri = Uri.parse("geo:" + geo + "?q=" + title);
                            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                            startActivity(intent);
                        } else {
                            TUtils.showShort(WebActivity.this, "请安装高德地图");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 判断是否安装目标应用
     *
     * @param context
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Collects every installed package name and checks whether the target is among them;
            // an empty or null list gives false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    @Override
    protected void onDestroy() {
        // WebView发生改变时将其回收掉。
        if (mWebView != null) {
            // The WebView is destroyed before the activity's own teardown.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    public boolean checkAliPayInstalled(Context context) {
        // Whether the payment app is installed is judged by whether any activity resolves its
        // scheme, not by package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public boolean checkExit() {
        // True only on the two discovery page addresses. There, back actions close the activity
        // instead of walking page history.
        if (mWebView.getUrl().equals("http://biz.mall.example/find/index.php") || mWebView.getUrl().equals("http://biz.mall.example/find/")) {
            return true;
        } else {
            return false;
        }
    }
}
