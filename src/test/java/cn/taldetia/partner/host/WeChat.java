/*
 * Keeps static state for a whole run. install resets the pay answer and the request log, then
 * registers a package with the SDK's expected signature and a content provider, so the SDK sees
 * the app as present. Intents the app starts are offered to takes, which logs each one to
 * received. For login and pay commands it builds the SDK's response object and sends it back with
 * MMessageActV2 to the app's own entry activities. Login codes keep counting across the run,
 * because codes is never reset.
 */
package cn.taldetia.partner.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The WeChat app on the device, for runs and tests that install it (the start's option "wechat=installed"):
 * package com.tencent.mm, signed as the SDK checks. It takes the requests the SDK sends it and answers login
 * (errCode 0 and a code) and pay through the app's callback activities, as WeChat does. Pay is answered
 * "cancelled" (-2), unpaid; only a test's own call to answerPay sets another errCode.
 */
public final class WeChat
{
    private static final String PACKAGE = "com.tencent.mm";
    /**
     * Static, so an answerPay value lasts until the next install resets it to user-cancel.
     */
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /**
     * Counts logins for the life of the class: the first gets "code1", the next "code2".
     */
    private static int codes;
    /** What WeChat has been asked, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private WeChat()
    {
    }

    /** Installs WeChat when option is "installed". */
    public static void install(String option) throws Exception
    {
        // The reset happens even when the option is not "installed", so a run without the app
        // still starts with an empty log and the default pay answer.
        payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        received.clear();
        if (!"installed".equals(option))
        {
            return;
        }
        // The signature is read by reflection from the SDK's own constant, so the registered
        // package matches whatever value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Registered under the authority the SDK queries, so provider-based requests reach
        // Provider.query and are logged.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new Provider());
        System.out.println("wechat: installed");
    }

    private static void receive(String request)
    {
        System.out.println("wechat <- " + request);
        received.add(request);
    }

    /** For tests only: the errCode of later pay answers. */
    public static void answerPay(int errCode)
    {
        payErrCode = errCode;
    }

    /** True when the intent is a request to WeChat: it is read and answered as WeChat does. */
    public static boolean takes(Intent intent)
    {
        // Only intents with an explicit component in the com.tencent.mm package are taken.
        // Anything else returns false and is left to normal handling.
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName()))
        {
            return false;
        }
        Bundle request = intent.getExtras();
        int command = request.getInt("_wxapi_command_type");
        String transaction = request.getString("_wxapi_basereq_transaction");
        byte[] thumb = request.getByteArray("_wxobject_thumbdata");
        // Log lines read "command N", plus the thumbnail size when one was sent, e.g. "command N
        // thumb 512 bytes".
        receive("command " + command + (thumb == null ? "" : " thumb " + thumb.length + " bytes"));
        BaseResp resp;
        String entry;
        if (command == ConstantsAPI.COMMAND_SENDAUTH)
        {
            SendAuth.Resp auth = new SendAuth.Resp();
            // Pre-increment makes codes start at 1. The state from the request is echoed back
            // unchanged so the app can match its own login.
            auth.code = "code" + ++codes;
            auth.state = request.getString("_wxapi_sendauth_req_state");
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        }
        else if (command == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            PayResp pay = new PayResp();
            pay.errCode = payErrCode;
            // errStr is null only for success; any other code, including one set through
            // answerPay, carries "cancelled".
            pay.errStr = payErrCode == 0 ? null : "cancelled";
            pay.prepayId = request.getString("_wxapi_payreq_prepayid");
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        }
        else
        {
            // Other commands are logged and claimed as handled, but no response is ever sent.
            return true;
        }
        // The request's transaction is echoed so the SDK's handler can pair this response with its
        // request.
        resp.transaction = transaction;
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The answer goes to the calling app's own package, to its wxapi.WXEntryActivity or
        // wxapi.WXPayEntryActivity, with content naming the requester's package as appid.
        args.targetClassName = app.getPackageName() + entry;
        args.content = "weixin://sendresp?appid=" + request.getString("_mmessage_appPackage");
        args.bundle = answer;
        System.out.println("wechat -> errCode " + resp.errCode + " to " + args.targetClassName);
        MMessageActV2.send(app, args);
        return true;
    }

    /** WeChat's provider, which the SDK asks for some requests (such as launching a mini program). */
    private static final class Provider extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // Each query is logged as the uri's last segment and the selection args. Returning
            // null means no cursor is offered back.
            receive(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
