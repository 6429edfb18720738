/*
 * Stateless static helpers, each running one short fixed sequence: joining arguments into a String
 * or StringBuilder in argument order, appending to a caller's builder and then returning or
 * logging it, filling maps, lists, JSON objects and event filters, and building a few configured
 * objects. No helper keeps state or calls another helper, so each can be changed on its own. A
 * StringBuilder or StringBuffer passed in is changed in place, so the caller still holds the
 * appended text afterwards. Helpers that seed a builder through its constructor throw
 * NullPointerException on a null first string, while the + forms and plain append calls turn null
 * into the text "null".
 */
package app.strings;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoBenchmark;
import com.alipay.dexpatch.m.DexPatchLogger;
import com.alipay.mobile.antui.theme.AUAbsTheme;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.framework.service.ServiceDescription;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.nebula.providermanager.H5ProviderConfig;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulacore.util.error.TinyAppErrorUtils;
import com.amap.api.mapcore2d.cm;
import com.amap.api.maps2d.model.RuntimeRemoteException;
import com.uc.webview.export.internal.setup.au;
import com.uc.webview.export.internal.utility.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.camera.preview.SoftwareEncoder;

import org.conscrypt.OpenSSLProvider;
import org.xmlpull.v1.XmlPullParser;

import tv.danmaku.ijk.media.widget.FreePlayViewImpl;
import tv.danmaku.ijk.media.widget.SightPlayViewImpl;
import tv.danmaku.ijk.media.widget.UrlPlayViewImpl;
import tv.danmaku.ijk.media.widget.YouKuPlayViewImpl;

/**
 * Holds only static methods and no fields, so callers share no data through it.
 */
public class StringHelper {

    /**
     * The constructor seeds the builder with a, so a null a throws NullPointerException. Example:
     * ("id=", 7, ";") gives "id=7;".
     */
    public static String buildStringWithInt(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Returns the unfinished builder so the caller can keep appending; the boolean is written as
     * "true" or "false".
     */
    public static StringBuilder newBuilderBooleanAndString(String a, boolean b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String joinTwoInts(String a, int b, String c, int d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    /**
     * Gives the same text as joinTwoInts for a non-null a, for example ("w", 3, "h", 4) gives
     * "w3h4", but a null a becomes the prefix "null" instead of throwing.
     */
    public static String concatTwoInts(String a, int b, String c, int d) {
        return a + b + c + d;
    }

    /**
     * Passes e, b and c to cm.a, then wraps the fourth argument in the returned
     * RuntimeRemoteException; the exception is only returned, so the caller must throw it itself.
     */
    public static RuntimeRemoteException wrapRemoteException(RemoteException e, String b, String c, RemoteException cause) {
        cm.a(e, b, c);
        return new RuntimeRemoteException(cause);
    }

    public static String joinWithLong(String a, long b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * Puts a new empty list under key b, replacing any value already stored there, and returns
     * that same list so the caller's later adds land in the map entry.
     */
    public static ArrayList putNewList(Map map, String b) {
        ArrayList list = new ArrayList();
        map.put(b, list);
        return list;
    }

    /**
     * Logs a followed by b under tag c, then returns whatever au.a() returns; the logged text
     * plays no part in the result.
     */
    public static String logLongAndGetVersion(String a, long b, String c) {
        Log.d(c, new StringBuilder(a).append(b).toString());
        return au.a();
    }

    /**
     * Returns a mutable HashMap, so the caller may add more entries after the first.
     */
    public static HashMap newSingletonMap(String b, String c) {
        HashMap output = new HashMap();
        output.put(b, c);
        return output;
    }

    /**
     * Each single call on the returned list is synchronized, but iterating over it still needs the
     * caller to hold the list's own lock.
     */
    public static List newSynchronizedList() {
        return Collections.synchronizedList(new ArrayList());
    }

    /**
     * The File is appended through its toString, which is its path as given when it was created.
     */
    public static String joinWithFileAndSuffix(String a, File b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static Set newSynchronizedSet() {
        return Collections.synchronizedSet(new HashSet());
    }

    /**
     * The int is boxed and stored first; if d equals c, the second put replaces it with e.
     */
    public static void putIntAndStringJson(int a, JSONObject b, String c, String d, String e) {
        b.put(c,a);
        b.put(d, e);
    }

    public static JSONObject newJsonPair(String b, String c) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(b, c);
        return jsonObject;
    }

    /**
     * The pairs are stored in argument order, so on a repeated key the later pair wins: with a = 1
     * and d = 1, key 1 ends up mapped to e.
     */
    public static void putMappingEntries(int a, HashMap<Integer, String> b, String c, int d, String e, int f, String g, int h, String i) {
        b.put(a, c);
        b.put(d, e);
        b.put(f, g);
        b.put(h, i);
    }

    public static String concatWithObject(String a, Object b) {
        return a + b;
    }

    /**
     * a must come from SystemClock.elapsedRealtime(), which counts from boot and ignores
     * wall-clock changes; a start time from currentTimeMillis would give a meaningless difference.
     */
    public static void logElapsedSinceTime(long a, StringBuilder b, String c) {
        b.append(SystemClock.elapsedRealtime() - a);
        DexPatchLogger.info(c, b.toString());
    }

    public static String joinTwoStrings(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * a must come from System.currentTimeMillis(); because the wall clock can be reset, the
     * appended difference can be negative.
     */
    public static void logElapsedMillis(long a, StringBuilder b, String c) {
        b.append(System.currentTimeMillis() - a);
        H5Log.d(c, b.toString());
    }

    public static String concatTwoStrings(String a, String b) {
        return a + b;
    }

    /**
     * Integer.toHexString writes the unsigned two's-complement value in lower case with no prefix
     * or padding: 255 gives "ff" and -1 gives "ffffffff".
     */
    public static String appendHexAndGet(int a, StringBuilder b) {
        b.append(Integer.toHexString(a));
        return b.toString();
    }

    public static String joinThreeStrings(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * The four actions are added one at a time in argument order.
     */
    public static void addFourActions(H5EventFilter a, String b, String c, String d, String e) {
        a.addAction(b);
        a.addAction(c);
        a.addAction(d);
        a.addAction(e);
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * getMessage can be null, and in that case the text "null" is logged after the prefix.
     */
    public static void logErrorMessage(Exception a, StringBuilder b, TraceLogger c, String d) {
        b.append(a.getMessage());
        c.error(d, b.toString());
    }

    public static String joinFourStrings(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    /**
     * Uses toString rather than getMessage, so the exception's class name is logged along with its
     * message.
     */
    public static void logWarnException(Exception a, StringBuilder b, String c) {
        b.append(a.toString());
        LogCatUtil.warn(c, b.toString());
    }

    public static String concatFourStrings(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static void logDebugIntMessage(String a, int b, String c) {
        H5Log.d(c, new StringBuilder(a).append(b).toString());
    }

    public static String joinFiveStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    public static void logInfoConcat(String a, String b, TraceLogger c, String d) {
        c.info(d, new StringBuilder(a).append(b).toString());
    }

    public static String concatFiveStrings(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /**
     * Sends the error code d and the message a + b to the bridge context c.
     */
    public static void sendTinyAppError(String a, String b, H5BridgeContext c, int d) {
        TinyAppErrorUtils.sendError(c, d, new StringBuilder(a).append(b).toString());
    }

    public static String joinWithThrowable(String a, Throwable b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static void logDebugJoined(String a, String b, String c) {
        H5Log.d(c, new StringBuilder(a).append(b).toString());
    }

    public static JSONObject newJsonTwoPairs(String a, String b, String c, String d) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(a, b);
        jsonObject.put(c, d);
        return jsonObject;
    }

    public static void logDebugBuilt(String a, String b, String c) {
        Log.d(c, new StringBuilder(a).append(b).toString());
    }

    public static String joinWithBoolean(String a, boolean b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static void logDebugConcatPlain(String a, String b, String c) {
        H5Log.d(c, a+b);
    }

    /**
     * Appends the current wall-clock time in milliseconds since the Unix epoch.
     */
    public static String appendTimestamp(StringBuilder a) {
        a.append(System.currentTimeMillis());
        return a.toString();
    }

    public static void logDebugFour(String a, String b, String c, String d, String e) {
        H5Log.d(e, new StringBuilder(a).append(b).append(c).append(d).toString());
    }

    /**
     * Computes (a - b) * c + d; for example a = 5, b = 1, c = 0.5, d = 10 gives 4 * 0.5 + 10 = 12.
     */
    public static float lerpValue(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    /**
     * The char is appended as a character, not as its numeric code: b = 5 and c = ',' add "5,".
     */
    public static String appendIntAndChar(StringBuilder a, int b, char c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static String appendIntAndString(StringBuilder a, int b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static String appendElapsedMillis(long a, StringBuilder b) {
        b.append(System.currentTimeMillis() - a);
        return b.toString();
    }

    /**
     * Passes a, boxed as an Integer, as the third argument to the theme's getColor, and returns
     * that call's result.
     */
    public static int getThemeColor(int a, AUAbsTheme b, Context c, String d) {
        return b.getColor(c, d, Integer.valueOf(a));
    }

    /**
     * Stores a provider config built from a and b under key d, replacing any entry already there.
     */
    public static void putProviderConfig(String a, String b, Map c, String d) {
        c.put(d, new H5ProviderConfig(a, b));
    }

    /**
     * Example: with a start time of 1000, a current time of 1250 and c = "ms", the builder gains
     * "250ms".
     */
    public static String appendElapsedAndText(long a, StringBuilder b, String c) {
        b.append(System.currentTimeMillis() - a);
        b.append(c);
        return b.toString();
    }

    public static String appendLongAndChar(StringBuilder a, long b, char c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    /**
     * The throwable goes in through String.valueOf, so a null b logs "null" rather than throwing.
     */
    public static void logErrorThrowable(String a, Throwable b, TraceLogger c, String d) {
        c.error(d, new StringBuilder(a).append(b).toString());
    }

    public static void appendStringCharString(StringBuilder a, String b, char c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
    }

    public static String appendStringAndChar(StringBuilder a, String b, char c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static void logDebugThrowable(String a, Throwable b, String c) {
        H5Log.d(c, new StringBuilder(a).append(b).toString());
    }

    /**
     * The long is written in decimal with a leading minus sign when negative.
     */
    public static void appendStringLongString(StringBuilder a, String b, long c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
    }

    /**
     * Both chars are appended as characters after b, in argument order.
     */
    public static String appendStringAndTwoChars(StringBuilder a, String b, char c, char d) {
        a.append(b);
        a.append(c);
        a.append(d);
        return a.toString();
    }

    public static void logErrorThrowableH5(String a, Throwable b, String c) {
        H5Log.e(c, new StringBuilder(a).append(b).toString());
    }

    public static void logInfoBuilder(StringBuilder a, String b, TraceLogger c, String d) {
        a.append(b);
        c.info(d, a.toString());
    }

    public static String appendTwoStrings(StringBuilder a, String b, String c) {
        a.append(b);
        a.append(c);
        return a.toString();
    }

    public static void logDebugBoolean(String a, boolean b, String c) {
        H5Log.d(c, new StringBuilder(a).append(b).toString());
    }

    public static void logDebugBuilder(StringBuilder a, String b, String c) {
        a.append(b);
        H5Log.d(c, a.toString());
    }

    public static String appendThreeStrings(StringBuilder a, String b, String c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
        return a.toString();
    }

    public static void logDebugBooleanPlain(String a, boolean b, String c) {
        H5Log.d(c, a+b);
    }

    public static void appendThreeToBuilder(StringBuilder a, String b, String c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
    }

    /**
     * toString gives the class name and, if present, ": " followed by the message.
     */
    public static String appendThrowableMessage(Throwable a, StringBuilder b) {
        b.append(a.toString());
        return b.toString();
    }

    /**
     * StringBuffer synchronizes each append, but the three appends together are not atomic, so
     * another thread appending to the same buffer can slip text in between them.
     */
    public static void appendToBuffer(StringBuffer a, String b, char c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
    }

    public static void appendFourToBuilder(StringBuilder a, String b, String c, String d, String e) {
        a.append(b);
        a.append(c);
        a.append(d);
        a.append(e);
    }

    /**
     * The four fields are set in order on a new record; the record is only returned, not logged.
     */
    public static Behavor newBehaviorRecord(String a, String b, String c, String d) {
        Behavor behavor = new Behavor();
        behavor.setUserCaseID(a);
        behavor.setSeedID(b);
        behavor.setAppID(c);
        behavor.setBehaviourPro(d);
        return behavor;
    }

    public static void logDebugIntBuilder(StringBuilder a, int b, String c) {
        a.append(b);
        H5Log.d(c, a.toString());
    }

    /**
     * The text appended to the builder becomes the value stored under key e in the provider,
     * replacing any earlier value for that key.
     */
    public static void putProviderValue(StringBuilder a, String b, String c, OpenSSLProvider d, String e) {
        a.append(b);
        a.append(c);
        d.put(e, a.toString());
    }

    /**
     * getAndIncrement appends the value from before the increment, so a counter at 0 appends "0"
     * and is left at 1; callers on different threads each get a different number.
     */
    public static String appendNextCounter(AtomicInteger a, StringBuilder b) {
        b.append(a.getAndIncrement());
        return b.toString();
    }

    public static void appendIntsAndStrings(StringBuilder a, int b, String c, int d, String e) {
        a.append(b);
        a.append(c);
        a.append(d);
        a.append(e);
    }

    public static void logDebugBoolBuilder(StringBuilder a, boolean b, String c) {
        a.append(b);
        H5Log.d(c, a.toString());
    }

    /**
     * getName returns null for events that have no name, and then "null" is appended.
     */
    public static String appendParserName(XmlPullParser a, StringBuilder b) {
        b.append(a.getName());
        return b.toString();
    }

    public static void appendIntAndStrings(StringBuilder a, int b, String c, String d) {
        a.append(b);
        a.append(c);
        a.append(d);
    }

    /**
     * Logs at error level with the throwable's toString text, not its stack trace.
     */
    public static void logErrorBuilder(Throwable a, StringBuilder b, String c) {
        b.append(a.toString());
        LogCatUtil.error(c, b.toString());
    }

    /**
     * The parser's position text goes before c.
     */
    public static String appendParserPosition(XmlPullParser a, StringBuilder b, String c) {
        b.append(a.getPositionDescription());
        b.append(c);
        return b.toString();
    }

    public static void logWarnBuilder(Throwable a, StringBuilder b, String c) {
        b.append(a.toString());
        LogCatUtil.warn(c, b.toString());
    }

    public static String appendExceptionLabel(RecyclerView a, StringBuilder b) {
        b.append(a.exceptionLabel());
        return b.toString();
    }

    /**
     * a is written into the message as text, while d is passed separately as the throwable
     * attached to the log entry.
     */
    public static void logErrorWithThrowable(Throwable a, StringBuilder b, String c, Throwable d) {
        b.append(a.toString());
        H5Log.e(c, b.toString(), d);
    }

    public static void addFourToList(ArrayList a, String b, String c, String d, String e) {
        a.add(b);
        a.add(c);
        a.add(d);
        a.add(e);
    }

    /**
     * String.valueOf gives the same "true" or "false" that append(boolean) would.
     */
    public static void appendBoolAndStrings(boolean a, StringBuilder b, String c, String d) {
        b.append(String.valueOf(a));
        b.append(c);
        b.append(d);
    }

    /**
     * A relative path is resolved against the process working directory.
     */
    public static boolean fileExists(String a) {
        File b = new File(a);
        return b.exists();
    }

    public static StringBuffer newStringBuffer(String b) {
        return new StringBuffer().append(b);
    }

    /**
     * Always logs a + b under tag c first, then returns true when d is null or empty; the return
     * value does not depend on the logged text.
     */
    public static boolean logDebugIfNotEmpty(String a, String b, String c, String d) {
        H5Log.d(c, new StringBuilder(a).append(b).toString());
        return TextUtils.isEmpty(d);
    }

    public static StringBuilder newBuilderWithString(String b) {
        return new StringBuilder().append(b);
    }

    public static String appendIoMessage(IOException a, StringBuilder b) {
        b.append(a.getMessage());
        return b.toString();
    }

    /**
     * The service is described by its class name, its interface name and the lazy flag c.
     */
    public static ServiceDescription newServiceDescription(String a, String b, boolean c) {
        ServiceDescription description = new ServiceDescription();
        description.setClassName(a);
        description.setInterfaceClass(b);
        description.setLazy(c);
        return description;
    }

    public static String appendExceptionMessage(Exception a, StringBuilder b) {
        b.append(a.getMessage());
        return b.toString();
    }

    public static StringBuilder newBuilderIntAndString(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String appendExceptionString(Exception a, StringBuilder b) {
        b.append(a.toString());
        return b.toString();
    }

    /**
     * Uses the no-argument constructor, so a null b becomes "null" here, unlike
     * newBuilderIntAndString, which throws.
     */
    public static StringBuilder newBuilderWithInt(String b, int c, String d) {
        return new StringBuilder().append(b).append(c).append(d);
    }

    /**
     * The char goes in as a character: ("a", '-', "b") gives "a-b".
     */
    public static String concatWithChar(String a, char b, String c) {
        return a + b  + c;
    }

    public static StringBuilder newBuilderIntsAndStrings(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String joinWithIntAndGet(String a, int b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static StringBuilder newBuilderLongAndString(String a, long b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String concatWithIntPlain(String a, int b) {
        return a + b;
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    // The end index is given as an offset from the string's length.
    public static String substringAt(String a, int b, int c) {
        // Example: "abcdef" with b = -1 and c = 2 gives substring(2, 5), which is "cde".
        // StringIndexOutOfBoundsException is thrown when c is negative, when length + b is greater
        // than the length, or when length + b is less than c.
        return a.substring(c, a.length()+b);
    }

    public static StringBuilder newBuilderThreeStrings2(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilderFiveStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Both pairs are stored in the provider, and the builder returned is new and empty and has no
     * link to them.
     */
    public static StringBuilder putProviderPairs(OpenSSLProvider a, String b, String c, String d, String e) {
        a.put(b, c);
        a.put(d, e);
        return new StringBuilder();
    }

    /**
     * The fragment is written through its toString, and a null fragment becomes "null".
     */
    public static String concatWithFragment(String a, Fragment b, String c) {
        return a + b + c;
    }

    public static HashMap newPairMap(String b, String c, String d, String e) {
        HashMap map = new HashMap();
        map.put(b, c);
        map.put(d, e);
        return map;
    }

    public static String joinWithFile(String a, File b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static StringBuilder newBuilderThreeStrings(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * Completes the key in the builder, then returns the Bundle that VideoBenchmark.getBundle
     * gives for that text.
     */
    public static Bundle getBundleFromBuilder(StringBuilder a, String b) {
        a.append(b);
        return VideoBenchmark.getBundle(a.toString());
    }

    public static StringBuilder buildFiveStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String concatWithIntAndString(String a, int b, String c) {
        return a + b + c;
    }

    public static String concatWithLong(String a, long b) {
        return a + b;
    }

    /**
     * The view is turned into text with String.valueOf, so a null view gives "null" and b follows
     * it.
     */
    public static String concatWithFreePlay(FreePlayViewImpl a, String b) {
        return a + b;
    }

    public static String concatWithSightPlay(SightPlayViewImpl a, String b) {
        return a + b;
    }

    public static String concatWithUrlPlay(UrlPlayViewImpl a, String b) {
        return a + b;
    }

    public static String concatWithYouKuPlay(YouKuPlayViewImpl a, String b) {
        return a + b;
    }

    public static String concatWithLibraryObject(SoftwareEncoder a, String b) {
        return a + b;
    }

    /**
     * A Class prints with a kind prefix: String.class with a = "t:" gives "t:class
     * java.lang.String", and an interface shows "interface" in place of "class".
     */
    public static String concatWithClass(String a, Class b) {
        return a + b;
    }

}
