// Stand-in for mPaaS Nebula H5 container (not served): an H5 page. Its content view is a FrameLayout
// holding a real android.webkit.WebView, which loads the installed offline package of params
// "appId" (its entry page, or params "url" taken relative to the package) or else params "url".
// It creates one instance of every plugin registered with MPNebula.registerH5Plugin and learns the
// actions of each through onPrepare. Every message to the page's web side is one JSON string,
// passed to webView.evaluateJavascript("AlipayJSBridge._invokeJS(" + json + ")") and to the
// observers added with addWebObserver (host side: a runner or a test sees what the page gets).
// The web side calls native through the JavaScript interface "__nebulaBridge" (see H5BridgeImpl);
// an AlipayJSBridge object over it is injected when a page has loaded.
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.mobile.beehive.plugins.utils.GeneralUtils;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class H5PageImpl implements H5Page {

    private static final String TAG = "H5Page";

    /** Defines window.AlipayJSBridge over the "__nebulaBridge" interface, then fires AlipayJSBridgeReady. */
    private static final String BRIDGE_JS = "(function(){if(window.AlipayJSBridge)return;var cbs={},n=0;"
            + "window.AlipayJSBridge={call:function(f,p,cb){if(typeof p==='function'){cb=p;p={};}"
            + "var id='web_'+(++n);if(cb)cbs[id]=cb;"
            + "__nebulaBridge.postMessage(JSON.stringify({msgType:'call',func:f,param:p||{},clientId:id}));},"
            + "_invokeJS:function(m){if(m.msgType==='callback'){var cb=cbs[m.clientId];if(!cb)return;"
            + "if(!m.keepCallback)delete cbs[m.clientId];cb(m.responseData);return;}"
            + "var e=document.createEvent('Events');e.initEvent(m.func,false,true);e.data=m.param;"
            + "e.clientId=m.clientId;document.dispatchEvent(e);}};"
            + "var r=document.createEvent('Events');r.initEvent('AlipayJSBridgeReady',false,false);"
            + "document.dispatchEvent(r);})();";

    private static final List<Consumer<String>> webObservers = new CopyOnWriteArrayList<>();
    private static final List<H5PageImpl> livePages = new CopyOnWriteArrayList<>();

    /** Host side: sees every message sent to any page's web side, as the JSON string the page gets. */
    public static void addWebObserver(Consumer<String> observer) {
        webObservers.add(observer);
    }

    public static void removeWebObserver(Consumer<String> observer) {
        webObservers.remove(observer);
    }

    /** The most recently created page not released yet, or null. */
    public static H5PageImpl getTopPage() {
        int n = livePages.size();
        return n > 0 ? livePages.get(n - 1) : null;
    }

    static final class PluginEntry {
        final H5SimplePlugin plugin;
        final H5EventFilter filter;

        PluginEntry(H5SimplePlugin plugin, H5EventFilter filter) {
            this.plugin = plugin;
            this.filter = filter;
        }
    }

    private final Activity activity;
    private final Bundle params;
    private final H5Context h5Context;
    private final WebView webView;
    private final APWebView apWebView;
    private final FrameLayout contentView;
    private final H5BridgeImpl bridge;
    private final List<PluginEntry> plugins = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private volatile boolean released;

    public H5PageImpl(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params != null ? params : new Bundle();
        this.h5Context = new H5Context(activity);
        this.webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new PageClient());
        this.bridge = new H5BridgeImpl(this);
        webView.addJavascriptInterface(bridge, H5BridgeImpl.JS_NAME);
        this.apWebView = new APWebView(webView);
        this.contentView = new FrameLayout(activity);
        contentView.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        for (MPNebula.PluginRegistration registration : MPNebula.getRegisteredPlugins()) {
            try {
                H5SimplePlugin plugin = (H5SimplePlugin) Class.forName(registration.className, true,
                        activity.getClassLoader()).getDeclaredConstructor().newInstance();
                H5EventFilter filter = new H5EventFilter();
                plugin.onPrepare(filter);
                plugins.add(new PluginEntry(plugin, filter));
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.e(TAG, "cannot create plugin " + registration.className, e);
            }
        }
        livePages.add(this);

        this.url = resolveUrl(this.params);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            Log.w(TAG, "nothing to load for " + this.params);
        }
    }

    private static String resolveUrl(Bundle params) {
        String appId = params.getString("appId");
        String url = params.getString("url");
        H5AppInstalls.App app = H5AppInstalls.get(appId);
        if (app != null && (url == null || Uri.parse(url).getScheme() == null)) {
            return app.url(url);
        }
        if (appId != null && app == null) {
            Log.w(TAG, "app " + appId + " is not installed");
        }
        return url;
    }

    /** The URL the page loaded (null if it had nothing to load). */
    public String getUrl() {
        return url;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isReleased() {
        return released;
    }

    List<PluginEntry> getPlugins() {
        return plugins;
    }

    /** Sends one message to the web side (observers first, then the WebView on the main thread). */
    void sendToWebSide(JSONObject message) {
        if (released) {
            Log.w(TAG, "page released, dropped " + message);
            return;
        }
        String json = JSON.toJSONString(message, SerializerFeature.DisableCircularReferenceDetect);
        for (Consumer<String> observer : webObservers) {
            observer.accept(json);
        }
        final String js = "AlipayJSBridge._invokeJS(" + json + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        webView.evaluateJavascript(js, null);
                    }
                }
            });
        }
    }

    @Override
    public APWebView getWebView() {
        return apWebView;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public H5Bridge getBridge() {
        return bridge;
    }

    @Override
    public H5Context getContext() {
        return h5Context;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public void onRelease() {
        if (released) {
            return;
        }
        released = true;
        livePages.remove(this);
        for (PluginEntry entry : plugins) {
            try {
                entry.plugin.onRelease();
            } catch (RuntimeException e) {
                Log.e(TAG, "onRelease of " + entry.plugin.getClass().getName(), e);
            }
        }
        contentView.removeView(webView);
        webView.destroy();
    }

    private final class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            view.evaluateJavascript(BRIDGE_JS, null);
        }

        /** Serves the local-id URLs of H5ResourceHandlerUtil.localIdToUrl from their files. */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String localId = H5ResourceHandlerUtil.urlToLocalId(request.getUrl().toString());
            String path = localId != null ? GeneralUtils.localIdToPath(localId) : null;
            if (path == null) {
                return null;
            }
            try {
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null,
                        new FileInputStream(new File(path)));
            } catch (IOException e) {
                Log.w(TAG, "no file for " + request.getUrl(), e);
                return null;
            }
        }
    }
}
