/*
 * Describes one segment of a stream: file name, size, duration, start offset, main and backup
 * addresses, index, and a list of addresses set later through setUrls.
 */
package com.youku.playerservice.data;

public class StreamSegItem {

    public String fileName;

    public long fileSize;

    /**
     * ms
     */
    public long durationMs;

    public long timeOffset;

    public String primaryUrl;

    public String backupUrl;

    public String[] urls;

    public int index;

    /**
     * urls is not set here and stays null until setUrls runs.
     */
    public StreamSegItem(String fileName, long timeOffset, long durationMs, long fileSize,
            String primaryUrl, String backupUrl, int index) {
        super();
        this.fileName = fileName;
        this.timeOffset = timeOffset;
        this.durationMs = durationMs;
        this.fileSize = fileSize;
        this.primaryUrl = primaryUrl;
        this.backupUrl = backupUrl;
        this.index = index;
    }

    public final long getTimeOffset() {
        return timeOffset;
    }

    public final void setUrls(String[] urls) {
        this.urls = urls;
    }

    /**
     * Divides by 1000 and cuts off the fraction, so 2500 ms gives 2 and 999 ms gives 0.
     */
    public final long getDurationSeconds() {
        return (int) (durationMs / 1000.0);
    }

    public final String getPrimaryUrl() {
        return primaryUrl;
    }

    public final String getBackupUrl() {
        return backupUrl;
    }

    public final String[] getUrls() {
        return urls;
    }
}
