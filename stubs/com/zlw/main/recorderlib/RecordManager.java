// Stand-in for ZlwAudioRecorder (com.github.zhaolewei:ZlwAudioRecorder, JitPack only, not served): the recorder's entry point.
// init keeps the application; start/pause/resume/stop drive RecordService.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.utils.Logger;

public class RecordManager {
    private static final String TAG = RecordManager.class.getSimpleName();
    private static final RecordManager INSTANCE = new RecordManager();

    private Application context;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** showLog is accepted; this stand-in always logs through android.util.Log. */
    public void init(Application application, boolean showLog) {
        this.context = application;
    }

    public void start() {
        if (context == null) {
            Logger.e(TAG, "未进行初始化");
            return;
        }
        Logger.i(TAG, "start...");
        RecordService.startRecording(context);
    }

    public void stop() {
        if (context == null) return;
        RecordService.stopRecording(context);
    }

    public void resume() {
        if (context == null) return;
        RecordService.resumeRecording(context);
    }

    public void pause() {
        if (context == null) return;
        RecordService.pauseRecording(context);
    }

    public boolean changeFormat(RecordConfig.RecordFormat recordFormat) {
        if (getState() == RecordHelper.RecordState.IDLE) {
            RecordService.changeFormat(recordFormat);
            return true;
        }
        return false;
    }

    public void changeRecordDir(String recordDir) {
        RecordService.changeRecordDir(recordDir);
    }

    public RecordHelper.RecordState getState() {
        return RecordService.getState();
    }

    public void setRecordStateListener(RecordStateListener listener) {
        RecordService.setRecordStateListener(listener);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordService.setRecordResultListener(listener);
    }
}
