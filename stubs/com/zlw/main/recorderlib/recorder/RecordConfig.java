// Stand-in for ZlwAudioRecorder (com.github.zhaolewei:ZlwAudioRecorder, JitPack only, not served): the output format and folder.
package com.zlw.main.recorderlib.recorder;

import java.io.Serializable;

public class RecordConfig implements Serializable {

    public enum RecordFormat {
        MP3(".mp3"),
        WAV(".wav"),
        PCM(".pcm");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private RecordFormat format = RecordFormat.WAV;
    private String recordDir;
    /**
     * Stays at 16000 Hz in this stub, which has no setter; ZlwAudioRecorder's
     * RecordConfig.setSampleRate can change it.
     */
    private int sampleRate = 16000;

    public RecordFormat getFormat() {
        return format;
    }

    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
