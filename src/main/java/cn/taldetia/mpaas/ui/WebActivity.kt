/*
 * Hosts a web page in one of two ways, chosen by the isLocal extra: a plain WebView with
 * JavaScript enabled, or an mPaaS Nebula H5Page obtained asynchronously. Intent extras also set
 * the orientation, full screen, back interception and whether the back bar is hidden. Lifecycle
 * changes are sent to the H5 page as pause and resume bridge calls, and the resumed instance is
 * kept in topWebActivity. With interceptBack set, the back key goes to the page instead of closing
 * the activity.
 */
package cn.taldetia.mpaas.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import audio.OpenMidiSource
import cn.taldetia.mpaas.R
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.h5container.api.H5PageReadyListener
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.mpaas.nebula.adapter.api.MPNebula

class WebActivity : AppCompatActivity(), View.OnClickListener, OpenMidiSource {
    var fullScreen = false
    private var interceptBack = false
    companion object {
        /**
         * Set in onResume and cleared in onDestroy only when it still points at the destroyed
         * instance, so it tracks the most recently resumed activity.
         */
        var topWebActivity: WebActivity? = null
        /**
         * Always takes the local WebView path because isLocal is set to true; no other extras are
         * passed, so orientation, full screen and the back bar keep their defaults.
         */
        fun launch(context: Context, url: String) {
            Intent(context, WebActivity::class.java).run {
                val bundle = Bundle().apply{
                    putBoolean("isLocal", true)
                    putString("url", url)
                }
                putExtras(bundle)
                context.startActivity(this)
            }
        }
    }

    private var h5Page: H5Page? = null
    private var url:String? = null

    /**
     * Hands WeChat pay and Alipay URLs to an external app via ACTION_VIEW. It returns true for any
     * such URL, even when no app can open it (a toast is shown then), so the WebView never loads
     * it; it returns false for null or other URLs.
     */
    private fun gotoPay(activity: WebActivity, url: String?): Boolean {
        if (url == null) {
            return false
        }

        if (url.startsWith("weixin://wap/pay?")) {
            try {
                val wxIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                activity.startActivity(wxIntent)
                return true
            } catch (e: Exception) {
                Toast.makeText(activity, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show()
                return true
            }
        }
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                val aliIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                activity.startActivity(aliIntent)
                return true
            } catch (e: Exception) {
                Toast.makeText(activity, "未检测到支付宝客户端，请安装后重试。", Toast.LENGTH_SHORT).show()
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Landscape wins over portrait; with neither, or with no extras, the orientation is left
        // as declared.
        val landscape = intent.extras?.getString("landscape", "portrait") == "landscape"
        val portrait = intent.extras?.getString("portrait", "") == "portrait"
        if (landscape){
            requestedOrientation =ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        } else if(portrait){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
        fullScreen = intent.extras?.getBoolean("fullscreen",false)?:false
        if (fullScreen) {
            ImmersionBar.with(this)
                .fullScreen(true)
                .navigationBarColor(android.R.color.transparent)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init()
        }
        interceptBack = intent.extras?.getBoolean("interceptBack",false)?:false
        // Must come after setContentView, because hiddenBack looks up the nav bar view.
        hiddenBack(intent.extras?.getBoolean("hiddenBack",false)?:false)
        findViewById<View>(R.id.h5_tf_nav_back).setOnClickListener(this)
        url = intent.extras?.getString("url")
        if (intent.extras?.getBoolean("isLocal", false) == true) {
            val webView = WebView(this).apply {
                this.settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    // Every navigation stays in this WebView: payment URLs go to other apps, any
                    // other non-null URL is loaded here, and true is always returned.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if(gotoPay(this@WebActivity, url)){
                            return true
                        }else if(url != null && view != null){
                            view.loadUrl(url)
                        }
                        return true
                    }
                }
            }
            url?.run {
                webView.loadUrl(this)
            }
            findViewById<FrameLayout>(R.id.webContainer).addView(
                webView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            // The page arrives in a callback; until then h5Page is null, so pause, resume and back
            // events sent in the meantime are dropped by the safe calls.
            MPNebula.getH5ViewAsync(this, intent.extras, object : H5PageReadyListener {
                override fun getH5Page(page: H5Page?) {
                    page?.run {
                        this@WebActivity.h5Page = this
                        // Long presses are consumed, and zoom and scrollbars are turned off before
                        // the page's content view is added full size to the container.
                        this.webView.view.setOnLongClickListener(NoopLongClickListener)
                        this.webView.settings.setSupportZoom(false)
                        this.webView.settings.setBuiltInZoomControls(false)
                        this.webView.setHorizontalScrollBarEnabled(false)
                        this.webView.setVerticalScrollBarEnabled(false)
                        this.contentView.setBackgroundColor(Color.TRANSPARENT)
                        findViewById<FrameLayout>(R.id.webContainer).addView(
                            this.contentView,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    }
                }
            })
        }
    }
    /**
     * Clears topWebActivity if it is this one, and releases the page before super.onDestroy.
     */
    override fun onDestroy() {
        if (topWebActivity === this) topWebActivity = null
        h5Page?.onRelease()
        h5Page = null
        super.onDestroy()
    }
    /**
     * Calls the default back handling directly, bypassing the interception check in onBackPressed.
     */
    fun back() = super.onBackPressed()
    fun hiddenBack(hidden:Boolean) {
        val element = findViewById<LinearLayout>(R.id.h5_tf_nav_ly)
        // INVISIBLE keeps the bar's space in the layout.
        element.visibility = if(hidden) View.INVISIBLE else View.VISIBLE
    }
    override fun onBackPressed() {
        // When intercepting, the activity stays open and the page gets an onBackPressed call
        // event; nothing happens when no H5 page is loaded, which includes the local WebView path.
        if(interceptBack){
            h5Page?.bridge?.sendToWeb(H5Event.Builder().action("onBackPressed").type("call").build())
        }else{
            back()
        }
    }
    override fun onResume() {
        super.onResume()
        resumeH5()
        topWebActivity = this
    }

    override fun onPause() {
        super.onPause()
        pauseH5()
    }

    fun pauseH5() {
        h5Page?.bridge?.sendToWeb(
            H5Event.Builder().action("pause").type("call").build()
        )
    }
    fun resumeH5() {
        h5Page?.bridge?.sendToWeb(H5Event.Builder().action("resume").type("call").build())
    }

    override fun onClick(v: View?) {
        v?.run {
            when(this.id){
                R.id.h5_tf_nav_back -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * True when the url extra contains /player.html, false when no url was given.
     */
    override fun isOpenMidi(): Boolean = url?.contains("/player.html") ?: false
}
