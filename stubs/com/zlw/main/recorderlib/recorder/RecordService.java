// Stand-in for ZlwAudioRecorder (com.github.zhaolewei:ZlwAudioRecorder, JitPack only, not served): the recording service's
// static entry calls. They drive RecordHelper directly with the configuration that RecordManager set.
package com.zlw.main.recorderlib.recorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

public class RecordService extends Service {

    private static RecordConfig currentConfig = new RecordConfig();

    public static RecordConfig getCurrentConfig() {
        return currentConfig;
    }

    public static void setCurrentConfig(RecordConfig config) {
        currentConfig = config;
    }

    public static void changeFormat(RecordConfig.RecordFormat format) {
        currentConfig.setFormat(format);
    }

    public static void changeRecordDir(String recordDir) {
        currentConfig.setRecordDir(recordDir);
    }

    /**
     * The context argument is ignored, and recording runs straight on RecordHelper; the library's
     * service starts itself with an intent through that context.
     */
    public static void startRecording(Context context) {
        RecordHelper.getInstance().start(currentConfig);
    }

    public static void pauseRecording(Context context) {
        RecordHelper.getInstance().pause();
    }

    public static void resumeRecording(Context context) {
        RecordHelper.getInstance().resume();
    }

    public static void stopRecording(Context context) {
        RecordHelper.getInstance().stop();
    }

    public static RecordHelper.RecordState getState() {
        return RecordHelper.getInstance().getState();
    }

    public static void setRecordStateListener(RecordStateListener listener) {
        RecordHelper.getInstance().setRecordStateListener(listener);
    }

    public static void setRecordResultListener(RecordResultListener listener) {
        RecordHelper.getInstance().setRecordResultListener(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
