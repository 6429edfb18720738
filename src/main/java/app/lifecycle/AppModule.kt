/*
 * Koin module with one IWXAPI singleton. It is built on first request from the app id in the
 * manifest's application meta-data and registered with WeChat right away.
 */
package app.lifecycle

import android.content.Context
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object AppModule {
    /**
     * Name of the manifest meta-data (in <application>) that holds the WeChat app id.
     */
    const val WX_APP_ID = "wx_app_id"

    val appModule = module {
        // 微信API，注册到微信的app id来自manifest
        single<IWXAPI> {
            val appId = wxAppId(androidContext())
            WXAPIFactory.createWXAPI(androidContext(), appId, true).apply { registerApp(appId) }
        }
    }

    /**
     * Null when the application has no meta-data or no entry under WX_APP_ID.
     */
    private fun wxAppId(context: Context): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(WX_APP_ID)
}
