/*
 * Shows the splash screen and decides when to leave it for MainActivity. If MainActivity is
 * already open it goes there at once; otherwise it may show the privacy dialog and then waits for
 * EventBus events posted elsewhere. OfflineLoadedEvent either opens the main screen or, the first
 * time, loads the H5 guide into the container. GuideLoadedEvent hides the background image, and
 * EnterHomeEvent records that the guide was seen and navigates. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, where it also releases any guide page.
 */
package cn.taldetia.partner.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import cn.taldetia.partner.R

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil
import com.alipay.mobile.h5container.api.H5Page
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.mpaas.nebula.adapter.api.MPNebula

import audio.EnterHomeEvent
import audio.GuideLoadedEvent
import audio.OfflineLoadedEvent

import app.util.ActivityStack
import app.util.NamedPrefs

import app.privacy.PrivacyDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : AppCompatActivity() {
    /**
     * Read and written through NamedPrefs under key "isGuide", default false; onReadyEvent uses it
     * to choose between the guide and the main screen.
     */
    private var guide by NamedPrefs("isGuide", false)

    /**
     * Set only by the loadGuide callback and kept so onDestroy can release the page.
     */
    private var h5Page: H5Page? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        //透明状态栏
        ImmersionBar.with(this)
            .transparentBar()
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()

        // 屏蔽 Android P 调用隐藏 API 时弹出的警告对话框
        try {
            val packageClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = packageClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            // Failures are only logged, so startup continues on platforms where these members are
            // absent.
            e.printStackTrace()
        }

        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread")
            currentActivityThreadMethod.isAccessible = true
            val currentActivityThread = currentActivityThreadMethod.invoke(null)
            val mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Registered before any navigation so the events below can reach this activity; onDestroy
        // undoes this.
        EventBus.getDefault().register(this)

        setContentView(R.layout.activity_splash)

        // When MainActivity is already on the stack, the splash is skipped entirely and neither
        // the privacy dialog nor the guide is shown.
        val mainIsOpen =
            ActivityStack.activities.any { it.javaClass == MainActivity::class.java }
        if (mainIsOpen) {
            navigateToMain()
        } else {
            // Nothing here starts loading; the screen only advances when an event arrives.
            if (!QuinoxlessPrivacyUtil.isUserAgreed(this)) {
                PrivacyDialog(this).show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterHomeEvent(event: EnterHomeEvent) {
        // Set before navigating so a later OfflineLoadedEvent goes straight to the main screen
        // instead of reloading the guide.
        guide = true
        navigateToMain()
    }

    fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Zero resources turn off the transition animation, and finish drops the splash from the
        // back stack.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * Empty on purpose, so the back key cannot close the splash.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // The H5 content view is detached from the container before the page is released.
        findViewById<FrameLayout>(R.id.container).removeAllViews()
        h5Page?.onRelease()
        h5Page = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadGuideFinish(event: GuideLoadedEvent) {
        // MAIN thread mode means this Handler binds to the main looper; the background is hidden
        // 500 ms later.
        Handler().postDelayed(Runnable {
            val background = findViewById<ImageView>(R.id.imgBg)
            background.visibility = View.GONE
        }, 500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadyEvent(event: OfflineLoadedEvent) {
        if (guide) navigateToMain() else loadGuide()
    }

    /** First start: the guide (H5 app 00000002) shows in the container until the page calls guide.back. */
    private fun loadGuide() {
        // The page arrives asynchronously; its content view is added with -1, -1 (MATCH_PARENT) so
        // it fills the container.
        MPNebula.getH5ViewAsync(this, Bundle().apply { putString("appId", "00000002") }) { page ->
            h5Page = page
            findViewById<FrameLayout>(R.id.container).addView(page.contentView, ViewGroup.LayoutParams(-1, -1))
        }
    }
}
