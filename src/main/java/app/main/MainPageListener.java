/*
 * Receives the main H5 page once it is ready and stores it on MainActivity. It then configures the
 * page's web view and attaches the page's content view to the activity's container layout. Long
 * presses are swallowed, zoom and scrollbars are turned off, and the background is made
 * transparent before the view is added.
 */
package app.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.taldetia.partner.R;
import cn.taldetia.partner.ui.MainActivity;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.nebula.webview.APWebSettings;
import com.alipay.mobile.nebula.webview.APWebView;

public final class MainPageListener implements H5PageReadyListener {

    public final MainActivity activity;

    public MainPageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void getH5Page(H5Page page) {
        // WebDataSender reads this field as its fallback when the activity's top page has no
        // bridge.
        activity.h5Page = page;
        APWebView webView = page.getWebView();
        webView.getView().setOnLongClickListener(LongClickBlocker.INSTANCE);

        webView.getSettings().setSupportZoom(false);
        APWebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        page.getWebView().setHorizontalScrollBarEnabled(false);
        page.getWebView().setVerticalScrollBarEnabled(false);

        page.getContentView().setBackgroundColor(Color.TRANSPARENT);

        FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
        View contentView = page.getContentView();
        // -1 is MATCH_PARENT for both width and height, so the page fills the container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        container.addView(contentView, layoutParams);
    }
}
