// Stand-in for ZlwAudioRecorder (com.github.zhaolewei:ZlwAudioRecorder, JitPack only, not served): recorder state changes and errors.
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
