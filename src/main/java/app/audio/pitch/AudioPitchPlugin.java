/*
 * Bridges pitch recognition to an H5 page. Each bridge action arrives in handleEvent, which either
 * answers at once or, for start, asks PermissionX for the microphone permission and then calls
 * start. start keeps the caller's bridge context, registers this plugin as a weak listener in
 * RecognitionManager's static state, stores the page's scene and starts single-note or multi-pitch
 * recognition only when the manager is Idle. The recognition callbacks push JSON through that kept
 * context with the callback left open, so one JS callback receives the whole stream. stop
 * withdraws the listener and scene and tears recognition down unless modeListeners.allSelected()
 * reports true.
 */
package app.audio.pitch;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

import app.dsp.LevelLimiter;
import app.dsp.LevelProcessor;
import app.pitch.PitchKeyEvent;
import app.pitch.PitchMode;
import app.pitch.PitchRecordListener;
import app.pitch.RecognitionListener;
import app.pitch.RecognitionManager;
import app.pitch.RecognitionStatus;
import app.pitch.RecognizeMode;
import app.pitch.Stoppable;
import app.util2.WeakObserverList;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.PermissionBuilder;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public final class AudioPitchPlugin extends H5SimplePlugin implements RecognitionListener, PitchRecordListener {

    /**
     * Holds the same nine action names that onPrepare registers one by one, so a new action has to
     * be added in both places and given a case in handleEvent.
     */
    public static final String[] SUPPORTED_ACTIONS = new String[] {
            "audio2Pitch.start",
            "audio2Pitch.stop",
            "audio2Pitch.setThreshold",
            "audio2Pitch.setLowThreshold",
            "audio2Pitch.enableUnmix",
            "audio2Pitch.getRecentPeakLinear",
            "audio2Pitch.getRecentPeakDb",
            "audio2Pitch.getSmoothPeakDb",
            "audio2Pitch.getLibInfo" };

    /**
     * Channel for every pushed event, set by each successful start and cleared by
     * onRecordFinished; while it is null, recognition and record callbacks send nothing.
     */
    public H5BridgeContext bridgeContext;

    /** The scene of this page's last start, the one its stop withdraws. */
    private RecognizeMode scene = RecognizeMode.Global;

    /**
     * Only actions added to the filter here are routed to handleEvent by the container.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("audio2Pitch.start");
        filter.addAction("audio2Pitch.stop");
        filter.addAction("audio2Pitch.setThreshold");
        filter.addAction("audio2Pitch.setLowThreshold");
        filter.addAction("audio2Pitch.enableUnmix");
        filter.addAction("audio2Pitch.getRecentPeakLinear");
        filter.addAction("audio2Pitch.getRecentPeakDb");
        filter.addAction("audio2Pitch.getSmoothPeakDb");
        filter.addAction("audio2Pitch.getLibInfo");
    }

    /**
     * Always returns true, even for a null or unknown action, so every routed event counts as
     * handled. Query and setter actions reply at once, while start replies directly only with an
     * error and otherwise talks to the page through the callbacks below.
     */
    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if (action != null) {
            switch (action) {
                case "audio2Pitch.start":
                    Activity activity = context.getActivity();
                    // PermissionX.init needs a FragmentActivity, so any other activity type is
                    // passed on as null.
                    final FragmentActivity fragmentActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
                    List permissions = new ArrayList( Arrays.asList(new String[]{"android.permission.RECORD_AUDIO"}));
                    HashSet permissionSet = new HashSet(permissions);
                    HashSet alternativePermissionSet = new HashSet();
                    boolean permissionsChanged;
                    if (permissionSet.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        int targetSdk = fragmentActivity.getApplicationInfo().targetSdkVersion;
                        if (sdkInt >= Build.VERSION_CODES.R && targetSdk >= Build.VERSION_CODES.R) {
                            permissionSet.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                            permissionsChanged = true;
                        } else {
                            if (sdkInt < Build.VERSION_CODES.Q) {
                                permissionSet.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                                alternativePermissionSet.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                            }
                            permissionsChanged = false;
                        }
                    } else {
                        permissionsChanged = false;
                    }

                    // The request carries what is left in permissionSet; explanation and settings
                    // prompts come from the shared singleton handlers.
                    PermissionBuilder request = PermissionX.init(fragmentActivity).permissions(new ArrayList<String>(permissionSet));
                    request.onExplainRequestReason(RationaleHandler.INSTANCE);
                    request.onForwardToSettings(SettingsRationaleHandler.INSTANCE);
                    // start runs only when every requested permission is granted; on denial a
                    // short toast is shown and the page gets no bridge reply to this call.
                    request.request(new RequestCallback() {

                        @Override
                        public final void onResult(boolean granted, List<String> grantedPermission, List<String> deniedPermission) {
                            if (granted) {
                                AudioPitchPlugin.this.start(event, context);
                            } else {
                                CharSequence text = "您已拒绝必要权限，将无法使用琴音分析识别";
                                Toast.makeText(context.getActivity(), text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case "audio2Pitch.stop":
                    // Both stop and start lock the listener list itself, so a scan and an edit
                    // cannot interleave across threads.
                    WeakObserverList<RecognitionListener> listeners = RecognitionManager.listeners;
                    synchronized (listeners) {
                        // Release the first reference that points at this plugin
                        WeakReference<RecognitionListener> found = null;
                        for (WeakReference<RecognitionListener> reference : listeners.references) {
                            if (Objects.equals(reference.get(), this)) {
                                found = reference;
                                break;
                            }
                        }
                        if (found != null) {
                            // The reference is cleared, not removed, so its get() returns null
                            // from now on; start compares referents, so a later start still
                            // registers this plugin again.
                            found.clear();
                        }
                    }
                    RecognitionManager manager = RecognitionManager.instance;
                    // The field is copied so the same scene is logged and removed even if another
                    // start changes it meanwhile.
                    RecognizeMode scene = this.scene;
                    synchronized (manager) {
                        Timber.i("start " + scene + " status:" + RecognitionManager.status);
                        // The scene this page's start was given is withdrawn (Global before any start).
                        RecognitionManager.modeListeners.remove(scene);
                        // Stop recognition only when no other scene still needs it
                        if (!RecognitionManager.modeListeners.allSelected() && RecognitionManager.status == RecognitionStatus.Recognizing) {
                            // Teardown order: dispose the subscription first so no more results
                            // are delivered, then stop the recorder, drop detector and recognizer,
                            // and finally set Idle so the next start begins a fresh session.
                            Disposable disposable = RecognitionManager.subscription;
                            if (disposable != null) {
                                disposable.dispose();
                            }
                            Stoppable recorder = RecognitionManager.currentDetector;
                            if (recorder != null) {
                                recorder.stopRecord();
                            }
                            RecognitionManager.currentDetector = null;
                            // With no current recognizer, the threshold setters only store values
                            // and the peak queries answer with the unsupported error.
                            RecognitionManager.currentRecognizer = null;
                            manager.setStatus(RecognitionStatus.Idle);
                        }
                    }
                    break;
                // With a live recognizer the value goes through setFloor and the stored threshold
                // is whatever getFloor returns. Without one, only values from 0 to 1 inclusive are
                // stored, rounded to one decimal half up on the exact binary float: 0.46 gives
                // 0.5, but 0.45 is held as 0.44999998… and gives 0.4. A value outside that range
                // changes nothing.
                case "audio2Pitch.setThreshold":
                    if (event.getParam().containsKey("threshold")) {
                        try {
                            Float value = event.getParam().getFloat("threshold");
                            // A null value fails on unboxing with a NullPointerException and an
                            // unparsable one throws from getFloat; both end in the catch as error
                            // -1.
                            float threshold = value;
                            Timber.d(">>>> setThreshold value = %s", threshold);
                            LevelProcessor processor = RecognitionManager.currentRecognizer;
                            if (processor != null) {
                                processor.setFloor(threshold);
                                RecognitionManager.threshold = processor.getFloor();
                            } else if (threshold >= 0.0F && threshold <= 1.0F) {
                                RecognitionManager.threshold = new BigDecimal(threshold).setScale(1, RoundingMode.HALF_UP).floatValue();
                            }
                            JSONObject result = new JSONObject();
                            // The reply carries the stored value, which can differ from the
                            // request after clamping or rounding, or be the earlier value if the
                            // request was out of range.
                            result.put("threshold", RecognitionManager.threshold);
                            context.sendBridgeResult(result);
                        } catch (Exception e) {
                            context.sendError(-1, e.getMessage());
                        }
                    } else {
                        context.sendError(-1, "缺少threshold参数");
                    }

                    return true;
                // Mirrors setThreshold through setCeiling and getCeiling into lowThreshold, and
                // the reply key is still "threshold".
                case "audio2Pitch.setLowThreshold":
                    if (event.getParam().containsKey("threshold")) {
                        try {
                            Float value = event.getParam().getFloat("threshold");
                            float lowThreshold = value;
                            Timber.d(">>>> setLowThreshold value = %s", lowThreshold);
                            LevelProcessor processor = RecognitionManager.currentRecognizer;
                            if (processor != null) {
                                processor.setCeiling(lowThreshold);
                                RecognitionManager.lowThreshold = processor.getCeiling();
                            } else if (lowThreshold >= 0.0F && lowThreshold <= 1.0F) {
                                RecognitionManager.lowThreshold = new BigDecimal(lowThreshold).setScale(1, RoundingMode.HALF_UP).floatValue();
                            }
                            JSONObject result = new JSONObject();
                            result.put("threshold", RecognitionManager.lowThreshold);
                            context.sendBridgeResult(result);
                        } catch (Exception e) {
                            context.sendError(-1, e.getMessage());
                        }
                    } else {
                        context.sendError(-1, "缺少threshold参数");
                    }

                    return true;
                case "audio2Pitch.enableUnmix":
                    if (event.getParam().containsKey("isEnable")) {
                        try {
                            Boolean enable = event.getParam().getBoolean("isEnable");
                            // The reply reports unmixEnabled as read after this call, not
                            // the requested value.
                            RecognitionManager.instance.setUnmixEnabled(enable);
                            JSONObject result = new JSONObject();
                            result.put("isEnable", RecognitionManager.unmixEnabled);
                            context.sendBridgeResult(result);
                        } catch (Exception e) {
                            context.sendError(-1, e.getMessage());
                        }
                    } else {
                        context.sendError(-1, "缺少isEnable参数");
                    }

                    return true;
                case "audio2Pitch.getRecentPeakLinear":
                    try {
                        JSONObject result = new JSONObject();
                        LevelProcessor processor = RecognitionManager.currentRecognizer;
                        // The peak queries work only while the current recognizer is a
                        // LevelLimiter; with none running, or another kind, the thrown exception
                        // becomes error -1 carrying the unsupported message.
                        LevelLimiter limiter = processor instanceof LevelLimiter ? (LevelLimiter) processor : null;
                        if (limiter == null) {
                            throw new UnsupportedOperationException("识别库不支持");
                        }

                        // The peak is sent as the raw linear value, with no dB conversion.
                        result.put("value", limiter.peak);
                        context.sendBridgeResult(result);
                    } catch (Exception e) {
                        context.sendError(-1, e.getMessage());
                    }

                    return true;
                case "audio2Pitch.getRecentPeakDb":
                    try {
                        JSONObject result = new JSONObject();
                        LevelProcessor processor = RecognitionManager.currentRecognizer;
                        LevelLimiter limiter = processor instanceof LevelLimiter ? (LevelLimiter) processor : null;
                        if (limiter == null) {
                            throw new UnsupportedOperationException("识别库不支持");
                        }

                        // Converts the linear peak to decibels as 20·log10: a peak of 1.0 gives 0
                        // dB, 0.5 about -6.02 dB and 0.1 gives -20 dB.
                        result.put("value", 20 * (float) Math.log10(limiter.peak));
                        context.sendBridgeResult(result);
                    } catch (Exception e) {
                        context.sendError(-1, e.getMessage());
                    }

                    return true;
                case "audio2Pitch.getSmoothPeakDb":
                    try {
                        JSONObject result = new JSONObject();
                        LevelProcessor processor = RecognitionManager.currentRecognizer;
                        LevelLimiter limiter = processor instanceof LevelLimiter ? (LevelLimiter) processor : null;
                        if (limiter == null) {
                            throw new UnsupportedOperationException("识别库不支持");
                        }

                        // Same decibel conversion as above, applied to the smoothed peak rather
                        // than the recent one.
                        result.put("value", 20 * (float) Math.log10(limiter.smoothedPeak));
                        context.sendBridgeResult(result);
                    } catch (Exception e) {
                        context.sendError(-1, e.getMessage());
                    }

                    return true;
                case "audio2Pitch.getLibInfo":
                    try {
                        String meta = event.getParam().getString("meta");
                        if (meta == null) {
                            // A missing meta is passed to describe as an empty string. With no
                            // recognizer, info is sent as null.
                            meta = "";
                        }

                        JSONObject result = new JSONObject();
                        String info = null;
                        LevelProcessor processor = RecognitionManager.currentRecognizer;
                        if (processor != null) {
                            // The meta string is handed to the recognizer's describe unchanged and
                            // its answer is sent under "info".
                            info = processor.describe(meta);
                        }
                        result.put("info", info);
                        context.sendBridgeResult(result);
                    } catch (Exception e) {
                        context.sendError(-1, e.getMessage());
                    }

                    return true;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Tells the page that recording began, using the context of the last start.
     */
    @Override
    public void onRecordStart() {
        if (this.bridgeContext != null) {
            JSONObject data = new JSONObject();
            data.put("action", "onRecordStart");
            H5BridgeContext callbackContext = this.bridgeContext;

            if (callbackContext != null) {
                callbackContext.sendBridgeResultWithCallbackKept(data);
            }
        }

    }

    /**
     * The stop message is sent only with a non-null file path, but the bridge context is dropped
     * in every case, so later pitch and key events reach no page until start runs again.
     */
    @Override
    public void onRecordFinished(String saveFile) {
        if (this.bridgeContext != null && saveFile != null) {
            JSONObject data = new JSONObject();
            data.put("action", "onRecordStop");
            data.put("saveFile", saveFile);
            H5BridgeContext callbackContext = this.bridgeContext;

            if (callbackContext != null) {
                callbackContext.sendBridgeResultWithCallbackKept(data);
            }
        }

        this.bridgeContext = null;
    }

    /**
     * Reached only after the permission grant. A missing recordAudio means false and a missing
     * type means 1, which selects the multi-pitch path below.
     */
    private void start(H5Event event, H5BridgeContext context) {
        // A missing scene reads as 0. Scene and type must be valid ordinals of RecognizeMode and
        // PitchMode; any other value is answered with error -1 and starts nothing.
        int scene = event.getParam().getIntValue("scene");

        boolean isRecord = event.getParam().containsKey("recordAudio") ? event.getParam().getBoolean("recordAudio") : false;
        int type = event.getParam().containsKey("type") ? event.getParam().getIntValue("type") : 1;
        if (scene < 0 || scene >= RecognizeMode.values().length || type < 0 || type >= PitchMode.values().length) {
            context.sendError(-1, "scene或type参数无效");
            return;
        }
        // The new context replaces any earlier one before the activity check, so it receives later
        // events even when nothing is started here.
        this.bridgeContext = context;
        Activity activity = context.getActivity();

        if (activity != null) {
            WeakObserverList<RecognitionListener> listeners = RecognitionManager.listeners;
            synchronized (listeners) {
                // Register this plugin only once
                List<RecognitionListener> registered = new ArrayList<>();
                // Cleared references yield null here, so an entry cleared by stop does not stop
                // this plugin from being added again.
                for (WeakReference<RecognitionListener> reference : listeners.references) {
                    registered.add(reference.get());
                }
                if (!registered.contains(this)) {
                    listeners.references.add(new WeakReference<RecognitionListener>(this));
                }
            }

            if (isRecord) {
                // Only a start that asks for recording makes this plugin the record listener; any
                // other start clears the current record listener, whichever plugin set it.
                RecognitionManager.recordListener = new WeakReference<PitchRecordListener>(this);
            } else {
                WeakReference<PitchRecordListener> recordListener = RecognitionManager.recordListener;
                if (recordListener != null) {
                    recordListener.clear();
                }
                RecognitionManager.recordListener = null;
            }

            RecognitionManager manager = RecognitionManager.instance;
            RecognizeMode mode = RecognizeMode.values()[scene];
            PitchMode pitchMode = PitchMode.values()[type];
            // Saved before the start attempt so a later stop withdraws exactly this scene.
            this.scene = mode;
            synchronized (manager) {
                Timber.i("start " + mode + " type:" + pitchMode + " status:" + RecognitionManager.status);
                // Only an Idle manager starts a new session, and any leftover subscription is
                // disposed first.
                if (RecognitionManager.status == RecognitionStatus.Idle) {
                    Disposable disposable = RecognitionManager.subscription;
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    // Ordinal 0 starts single-note recognition, without the record flag, and
                    // inserts the scene afterwards; ordinal 1 inserts the scene first and then
                    // starts multi-pitch with the record flag. A higher ordinal, if PitchMode has
                    // one, does neither.
                    int ordinal = pitchMode.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            RecognitionManager.modeListeners.insert(mode);
                            manager.startMultiPitch(activity, isRecord);
                        }
                    } else {
                        manager.startSingleNote(activity);
                        RecognitionManager.modeListeners.insert(mode);
                    }
                } else {
                    // Recognition is already running; only record the extra scene
                    RecognitionManager.modeListeners.insert(mode);
                }
            }
        }

    }

    @Override
    public void onStatusChange(RecognitionStatus status) {
        // Status changes are not reported to the page
    }

    /**
     * Forwards only positive notes, as evt, nn and vv fields taken from the event.
     */
    @Override
    public void onKeyEvent(PitchKeyEvent keyEvent) {
        if (keyEvent.note > 0) {
            if (this.bridgeContext != null) {
                JSONObject data = new JSONObject();
                data.put("evt", keyEvent.eventType);
                data.put("nn", keyEvent.note);
                data.put("vv", keyEvent.velocity);
                H5BridgeContext callbackContext = this.bridgeContext;

                if (callbackContext != null) {
                    callbackContext.sendBridgeResultWithCallbackKept(data);
                }
            }
        }

    }

    @Override
    public void onPitch(long timeStamp, int note, float peakDb, float relativeDb, float[] keys) {
        // Non-positive notes are not sent. Each sent event uses the fixed evt 144, with peakDb
        // as vv.
        if (note > 0) {
            if (this.bridgeContext != null) {
                JSONObject data = new JSONObject();
                data.put("evt", 144);
                data.put("nn", note);
                data.put("vv", peakDb);
                // The timestamp key is spelled "TimeStamp" with capitals, unlike the other keys,
                // so the page must read it with exactly that spelling.
                data.put("TimeStamp", timeStamp);
                // The keys array copies every key value and is omitted when keys is
                // null.
                if (keys != null) {
                    JSONArray linear = new JSONArray();
                    float[] channels = keys;
                    int count = keys.length;

                    for (int index = 0; index < count; ++index) {
                        float value = channels[index];
                        linear.add(value);
                    }

                    data.put("keys", linear);
                }

                H5BridgeContext callbackContext = this.bridgeContext;

                if (callbackContext != null) {
                    callbackContext.sendBridgeResultWithCallbackKept(data);
                }
            }
        }

    }
}
