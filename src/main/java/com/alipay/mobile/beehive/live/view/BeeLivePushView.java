/*
 * Wraps a lower-level LivePushView in a FrameLayout and drives it through a state machine held in
 * LiveStateUtils, passing engine events, network changes and permission results to an
 * ILiveListener and to PushStatistics reports. The usual order starts with setLiveConfig. It
 * requests camera and then microphone permission, and on success builds the engine view, applies
 * the config and starts the preview. The engine's prepared state then optionally starts pushing on
 * its own. start, pause, resume and stop first ask the state machine to accept a status code and
 * call the engine only when it does. The network listener registered during setup stays registered
 * until release.
 */
package com.alipay.mobile.beehive.live.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.live.R;
import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.statistics.PushReportEvent;
import com.alipay.mobile.beehive.live.statistics.PushStatistics;
import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.nebula.permission.H5PermissionCallback;
import com.alipay.mobile.nebula.util.H5NetworkUtil;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * 直播推流视图。
 *
 */
public class BeeLivePushView extends FrameLayout {
    // 应用的AppId，用于上报事件
    public String appId;

    /**
     * 唯一标识
     */
    public String key;
    /**
     * 低层：直播引擎视图
     */
    public LivePushView pushView;
    /**
     * Context given to the constructor; it also creates the engine view and, when it is an
     * Activity, is used to toggle the keep-screen-on flag.
     */
    public Context context;
    /**
     * Set only when the constructor's context is an Activity, otherwise null; it is the host
     * passed to every permission request.
     */
    public Activity activity;
    /**
     * Receives onStatus, onNetStatus and onError callbacks; every call site checks it for null, so
     * it may be set late or never.
     */
    public ILiveListener listener;
    /**
     * Created in initView; it decides which status transitions are accepted, and the start, pause,
     * resume, stop and error paths all go through it via tryTransition.
     */
    public LiveStateUtils stateUtils;
    /**
     * Set by setLiveConfig; setup validates the argument it is given, but applyConfig,
     * handlePrepared and createReportEvent read this field.
     */
    public LivePushConfig config;
    /**
     * Becomes true only after the config is applied and the preview started; it makes later setup
     * calls return early and switches doStart from setup to pushing.
     */
    public boolean initialized;

    /**
     * cameraOpened and micOpened make the onStatus(1101) and onStatus(1102) open callbacks fire
     * once per engine view; setup and stop reset both to false.
     */
    public boolean cameraOpened;
    public boolean micOpened;

    /**
     * Maps network type changes to net status codes: Wi-Fi 1101, any mobile speed 1100, no
     * connection 1102, other values ignored; each goes through notifyStatus, so it is also
     * reported.
     */
    public H5NetworkUtil.NetworkListener networkListener = new H5NetworkUtil.NetworkListener() {
        @Override
        public final void onNetworkChanged(H5NetworkUtil.Network oldNetwork, H5NetworkUtil.Network now) {
            LogUtils.info("BeeLivePushView", "onNetworkChanged, now=" + now);
            switch (now) {
                case NETWORK_WIFI:
                    notifyStatus(1101, "");
                    break;
                case NETWORK_MOBILE_FAST:
                case NETWORK_MOBILE_MIDDLE:
                case NETWORK_MOBILE_SLOW:
                    notifyStatus(1100, "");
                    break;
                case NETWORK_NO_CONNECTION:
                    notifyStatus(1102, "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化推流视图并开始预览。
     */
    private void setupPushView(LivePushConfig config) {
        // A later setLiveConfig after a successful setup is ignored, which keeps a single engine
        // view and a single listener registration.
        if (initialized) {
            return;
        }
        // The 1001 transition is silent (no onStatus); if the state machine rejects it, nothing is
        // built.
        if (!tryTransition(1001, false)) {
            return;
        }

        // Reset so the camera and microphone open callbacks can fire once for this new engine
        // view.
        cameraOpened = false;
        micOpened = false;

        // The engine view fills this layout and is added after, so drawn above, the content
        // inflated in initView.
        pushView = new LivePushView(context, context);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(pushView, layoutParams);

        // Validation runs after the view is added, so on an invalid config the engine view stays
        // attached while initialized remains false; only a null config or empty pushUrl fails
        // here, and the rtmp check comes later.
        if (!isConfigValid(config)) {
            handleError(-1000, "Param Invalid");
            return;
        }

        // Each engine failure becomes an error code through handleError, which also reports it and
        // tries to move the state to 1005.
        pushView.setOnLiveErrorListener(new LivePushView.ILiveErrorListener() {
            @Override
            public final void onCameraError() {
                LogUtils.error("BeeLivePushView", "onCameraError");
                handleError(-1302, "Camera Error");
            }

            @Override
            public final void onMicError() {
                LogUtils.error("BeeLivePushView", "onMicError");
                handleError(-1303, "Microphone Error");
            }

            @Override
            public final void onSDCardUnavailable() {
                LogUtils.error("BeeLivePushView", "onSDCardUnavailable");
                handleError(-1401, "SDCard Unavailable");
            }

            @Override
            public final void onDiskSpaceNotEnough() {
                LogUtils.error("BeeLivePushView", "onDiskSpaceNotEnough");
                handleError(-1400, "Disk Space Not Enough");
            }

            @Override
            public final void onNetWorkFailed() {
                LogUtils.error("BeeLivePushView", "onNetWorkFailed");
                handleError(-1500, "Network Failed");
            }

            @Override
            public final void onUnknownError() {
                LogUtils.error("BeeLivePushView", "onUnknownError");
                handleError(-1000, "Unknown Error");
            }
        });

        pushView.setOnStateChangedListener(new LivePushView.IStateChangedListener() {
            @Override
            public final void onStateChanged(LivePushView.LIVE_STATE stateChanged) {
                LogUtils.debug("BeeLivePushView", "onState, state=" + stateChanged);
                // Engine states become callbacks: start maps to onStatus(1003), finish and cancel
                // both to 1005, congestion start and end go out as net status 1000 and 1001, and
                // prepared runs handlePrepared.
                switch (stateChanged) {
                    case STATE_PREPARED:
                        handlePrepared();
                        break;
                    case STATE_START:
                        tryTransition(1003, true);
                        break;
                    case STATE_FINISH:
                        tryTransition(1005, true);
                        break;
                    case STATE_CANCEL:
                        tryTransition(1005, true);
                        break;
                    case STATE_NET_CONGESTION_START: // network is not good.
                        notifyStatus(1000, "congestion start");
                        break;
                    case STATE_NET_CONGESTION_END: // network returns to be normal
                        notifyStatus(1001, "congestion end");
                        break;
                    case STATE_CAMERA_OPEN:
                        if (!cameraOpened && listener != null) {
                            listener.onStatus(1101);
                        }
                        cameraOpened = true;
                        break;
                    case STATE_MIC_OPEN:
                        if (!micOpened && listener != null) {
                            listener.onStatus(1102);
                        }
                        micOpened = true;
                        break;
                    default:
                        break;
                }
            }
        });

        pushView.setOnNetStatusListener(new LivePushView.INetStatusListener() {
        });

        // Registered before applyConfig, so it remains registered even when applyConfig fails
        // below; release removes it.
        H5NetworkUtil.getInstance().addListener(networkListener);

        if (!applyConfig(pushView, this.config)) {
            handleError(-1000, "Param Invalid");
            return;
        }
        pushView.startPreview();
        initialized = true;
    }

    /**
     * 真正开始推流；尚未初始化时先以自动推流方式初始化。
     */
    private void doStart() {
        LogUtils.info("BeeLivePushView", "realStart");
        if (!initialized) {
            // Starting before setup turns on autoPush, so STATE_PREPARED calls start() again,
            // which asks for both permissions once more and then reaches the pushView.start()
            // branch. Without a config from setLiveConfig, setup reports -1000 Param Invalid.
            if (config != null) {
                config.autoPush = true;
            }
            setupPushView(config);
        } else if (tryTransition(1003, true)) {
            if (pushView != null) {
                pushView.start();
                PushStatistics.report(createReportEvent("started", 1003));
                // A network string of 4G, 3G or 2G sends a 1100 net status right away, the same
                // code the network listener sends on a switch to mobile; Wi-Fi or an empty string
                // sends nothing.
                String networkString = H5NetworkUtil.getInstance().getNetworkString();
                if (!TextUtils.isEmpty(networkString)) {
                    if (networkString.equals("4G")
                            || networkString.equals("3G")
                            || networkString.equals("2G")) {
                        // 在蜂窝网络下开始推流时通知网络状态
                        notifyStatus(1100, "");
                    }
                }
            }
        }
        // The screen is kept on even when the transition was rejected or when setup has only just
        // begun.
        keepScreenOn(true);
    }

    /**
     * A microphone prompt follows only a camera grant, so a camera denial never triggers it. On
     * denial the listener gets -1300 (camera) or -1301 (microphone) and the callback gets false;
     * it gets true only when both are granted.
     */
    private void checkCameraAndMicPermission(final H5PermissionCallback permissionCallback) {
        final String[] cameraPermission = new String[]{Manifest.permission.CAMERA};
        final String[] micPermission = new String[]{Manifest.permission.RECORD_AUDIO};
        LogUtils.debug("BeeLivePushView", "checkCameraAndMicPermission, request Camera Permission");
        H5Utils.requestPermissions(activity, cameraPermission, new H5PermissionCallback() {
            @Override
            public final void onRequestPermissionsResult(boolean permission) {
                LogUtils.debug("BeeLivePushView", "checkCameraAndMicPermission, Camera Permission=" + permission);
                if (permission) {
                    LogUtils.debug("BeeLivePushView", "checkCameraAndMicPermission, request Mic Permission");
                    H5Utils.requestPermissions(activity, micPermission, new H5PermissionCallback() {
                        @Override
                        public final void onRequestPermissionsResult(boolean permission) {
                            LogUtils.debug("BeeLivePushView", "checkCameraAndMicPermission, Mic Permission=" + permission);
                            if (permission) {
                                if (permissionCallback != null) {
                                    permissionCallback.onRequestPermissionsResult(true);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(-1000 - 300 - 1, "MicroPhone Permission Denied!");
                                }
                                if (permissionCallback != null) {
                                    permissionCallback.onRequestPermissionsResult(false);
                                }
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onError(-1000 - 300, "Camera Permission Denied!");
                    }
                    if (permissionCallback != null) {
                        permissionCallback.onRequestPermissionsResult(false);
                    }
                }
            }
        });
    }

    /**
     * Adds or clears the window's keep-screen-on flag, only when the context is an Activity;
     * otherwise it does nothing.
     */
    private void keepScreenOn(boolean on) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (on) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Runs on STATE_PREPARED and returns silently without a pushView or config. Accepting 1002
     * sends onStatus(1002) and applies the mute setting; with autoPush it calls start(), which
     * asks for permissions again before pushing.
     */
    private void handlePrepared() {
        if (pushView == null || config == null) {
            return;
        }
        LogUtils.info("BeeLivePushView", "handlePrepared");
        if (tryTransition(1002, true)) {
            pushView.setMute(config.mute);
            if (config.autoPush) {
                LogUtils.info("BeeLivePushView", "handlePrepared, auto push, start now");
                start();
            }
        }
    }

    /**
     * 尝试切换到指定状态，切换成功且需要通知时回调监听器。
     */
    private boolean tryTransition(int next, boolean notify) {
        // Callers pass notify false for setup, stop and the error state, so the listener hears
        // nothing for 1001, 1006 or -1.
        boolean accepted = stateUtils.transitTo(next);
        if (accepted && notify) {
            if (listener != null) {
                listener.onStatus(next);
            }
        }
        return accepted;
    }

    /**
     * onError reaches the listener only when the state machine accepts -1, while the statistics
     * report and the attempt to move to 1005 with onStatus happen regardless. For example, a
     * camera error arrives as -1302 and is reported under the pushing event.
     */
    private void handleError(int code, String message) {
        if (tryTransition(-1, false)) {
            if (listener != null) {
                listener.onError(code, message);
            }
        }
        PushStatistics.report(createReportEvent("pushing",
                code));
        tryTransition(1005, true);
    }

    /**
     * 通知网络状态并上报。
     */
    private void notifyStatus(int status, String message) {
        // Uses onNetStatus, a separate channel from onStatus even where codes overlap: a Wi-Fi
        // switch sends onNetStatus(1101), while the camera-open state sends onStatus(1101).
        LogUtils.info("BeeLivePushView", "networkChanged, code=" + status + ", reason=" + message);
        if (listener != null) {
            listener.onNetStatus(status);
        }
        PushStatistics.report(createReportEvent("pushing", status));
    }

    public static boolean isConfigValid(LivePushConfig config) {
        if (config == null || TextUtils.isEmpty(config.pushUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Tags every event with the appId from setAppInfo; config details are added only when a config
     * is set, so events before setLiveConfig carry only the name, code and appId.
     */
    private PushReportEvent createReportEvent(String event, int code) {
        PushReportEvent pushReportEvent = new PushReportEvent(event);
        pushReportEvent.code = code;
        pushReportEvent.appId = appId;
        LivePushConfig config = this.config;
        if (config != null) {
            pushReportEvent.reportId = config.reportId;
            pushReportEvent.pushUrl = config.pushUrl;
            pushReportEvent.resolution = config.resolution;
            pushReportEvent.reportExtra = config.reportExtra;
        }
        return pushReportEvent;
    }

    /**
     * 直播推流视图构造器。
     */
    public BeeLivePushView(Context context) {
        // Each constructor ends in initView, so context, activity and stateUtils are ready before
        // any public method runs.
        super(context);
        initView(context);
    }

    public BeeLivePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeeLivePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and creates the state machine; the engine view is created
     * later, in setupPushView.
     */
    private void initView(Context context) {
        this.context = context;
        if (context != null && context instanceof Activity) {
            this.activity = (Activity) context;
        }
        LayoutInflater.from(this.context).inflate(R.layout.layout_live_push_view, this);
        stateUtils = new LiveStateUtils();
    }

    private boolean applyConfig(LivePushView pushView, LivePushConfig config) {
        if (config == null || pushView == null) {
            return false;
        }
        LogUtils.info("BeeLivePushView", "setPushConfig, config=" + config);

        // 推流地址必须是rtmp地址
        if (TextUtils.isEmpty(config.pushUrl) || !config.pushUrl.startsWith("rtmp://")) {
            return false;
        }

        pushView.setPushUrl(config.pushUrl);
        // Resolution matching ignores case: empty or SD gives 0, HD 1, FHD 2, anything else falls
        // back to 0; for example "hd" selects 1.
        if (TextUtils.isEmpty(config.resolution) || "SD".equalsIgnoreCase(config.resolution)) {
            pushView.setLiveResolution(0);
        } else if ("HD".equalsIgnoreCase(config.resolution)) {
            pushView.setLiveResolution(1);
        } else if ("FHD".equalsIgnoreCase(config.resolution)) {
            pushView.setLiveResolution(2);
        } else {
            pushView.setLiveResolution(0);
        }
        pushView.setAutoFocus(config.autoFocus);
        pushView.setCameraEnable(config.cameraEnable);
        // Orientation ignores case: empty, vertical or any unknown value gives 1, and only
        // horizontal gives 0.
        if (TextUtils.isEmpty(config.orientation) || "vertical".equalsIgnoreCase(config.orientation)) {
            pushView.setLiveOrientation(1);
        } else if ("horizontal".equalsIgnoreCase(config.orientation)) {
            pushView.setLiveOrientation(0);
        } else {
            pushView.setLiveOrientation(1);
        }
        // cameraFacing is case-sensitive: front gives 0 and back gives 1; any other value,
        // including null or "Front", leaves the engine's facing as it was.
        if ("front".equals(config.cameraFacing)) {
            pushView.setCameraFacing(0);
        } else if ("back".equals(config.cameraFacing)) {
            pushView.setCameraFacing(1);
        }
        // Beauty is cast to int and clamped: zero or below becomes -1 and anything above 90
        // becomes 90, so 120 gives 90 while 50 stays 50.
        int beauty = (int) this.config.beauty;
        if (beauty <= 0) {
            beauty = -1;
        } else if (beauty > 90) {
            beauty = 90;  // 不大于90
        }
        pushView.setBeautyValue(beauty);
        return true;
    }

    // 以下为外部方法

    /**
     * 释放视图：停止推流并移除网络监听。
     */
    public void release() {
        LogUtils.info("BeeLivePushView", "release");
        // stop runs first, so the engine is stopped and the screen flag cleared before the network
        // listener is removed.
        stop();
        H5NetworkUtil.getInstance().removeListener(networkListener);
    }

    /**
     * 停止推流。
     */
    public void stop() {
        LogUtils.info("BeeLivePushView", "stop");
        // The 1006 transition is silent; when it is accepted the engine stops and a stopped event
        // is reported with code 1005, not 1006. The flags and the screen flag are reset even if it
        // is rejected.
        if (tryTransition(1006, false)) {
            if (pushView != null) {
                pushView.stop();
                PushStatistics.report(createReportEvent("stopped",
                        1005));
            }
        }
        cameraOpened = false;
        micOpened = false;
        keepScreenOn(false);
    }

    /**
     * 开始推流。
     */
    public void start() {
        LogUtils.info("BeeLivePushView", "start");
        // Pushing waits for both permissions; if either is denied doStart never runs, and only the
        // denial error from the permission check reaches the listener.
        checkCameraAndMicPermission(new H5PermissionCallback() {
            @Override
            public final void onRequestPermissionsResult(boolean permission) {
                if (permission) {
                    LogUtils.info("BeeLivePushView", "start, permission=" + permission);
                    doStart();
                }
            }
        });
    }

    /**
     * 暂停推流。
     */
    public void pause() {
        LogUtils.info("BeeLivePushView", "pause");
        // Accepting 1004 sends onStatus(1004) before the engine pauses; the keep-screen-on flag is
        // cleared even when the transition is rejected.
        if (tryTransition(1004, true)) {
            if (pushView != null) {
                pushView.pause();
                PushStatistics.report(createReportEvent("paused",
                        1004));
            }
        }
        keepScreenOn(false);
    }

    /**
     * 继续推流。
     */
    public void resume() {
        LogUtils.info("BeeLivePushView", "resume");
        // Uses the same 1003 code as doStart but calls the engine's resume and reports a resumed
        // event; the screen is kept on regardless of the outcome.
        if (tryTransition(1003, true)) {
            if (pushView != null) {
                pushView.resume();
                PushStatistics.report(createReportEvent("resumed",
                        1003));
            }
        }
        keepScreenOn(true);
    }

    /**
     * 切换闪光灯模式。
     */
    public void toggleTorch() {
        LogUtils.info("BeeLivePushView", "toggleTorch");
        // Does nothing until setup has created the engine view.
        if (pushView != null) {
            pushView.toggleTorch();
        }
    }

    /**
     * 切换前后置摄像头。
     */
    public void switchCamera() {
        LogUtils.info("BeeLivePushView", "switchCamera");
        // Does nothing until setup has created the engine view.
        if (pushView != null) {
            pushView.switchCamera();
        }
    }

    /**
     * Delegates to the state machine, so it reflects accepted transitions rather than asking the
     * engine.
     */
    public boolean isPushing() {
        return stateUtils.isPushing();
    }

    /**
     * The config is stored before the permission prompt, and the callback reads the field, so
     * setup uses whatever config is stored when permission arrives; a denial leaves the view
     * unbuilt.
     */
    public void setLiveConfig(LivePushConfig config) {
        this.config = config;
        checkCameraAndMicPermission(new H5PermissionCallback() {
            @Override
            public final void onRequestPermissionsResult(boolean permission) {
                LogUtils.debug("BeeLivePushView", "setLiveConfig, request Permission, granted=" + permission);
                if (permission) {
                    setupPushView(BeeLivePushView.this.config);
                }
            }
        });
    }

    public void setLiveListener(ILiveListener listener) {
        this.listener = listener;
    }

    /**
     * In the shown code the key is only stored here and returned by getKey.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Only appId is kept, for statistics events; appVersion is only logged.
     */
    public void setAppInfo(String appId, String appVersion) {
        LogUtils.info("BeeLivePushView", "setAppInfo, appId=" + appId + ", appVersion=" + appVersion);
        this.appId = appId;
    }

    public String getKey() {
        return key;
    }

    public void snapShot() {
        // ignore
        LogUtils.info("BeeLivePushView", "snapShot, not implemented now");
    }
}
