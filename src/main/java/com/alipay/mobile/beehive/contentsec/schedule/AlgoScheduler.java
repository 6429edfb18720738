/*
 * Runs a repeating task on its own handler thread and calls the listener's onTaskRun on each run,
 * unless that run is marked as abandoned. Each run works out the next delay with adjustInterval
 * and then posts itself again, so the loop keeps going until stop removes the pending post. The
 * delay grows or shrinks depending on the activated flag set by callers, is kept within the
 * config's capture range, and is then stretched by the last CPU usage from setStatisticsData.
 * setConfig resets the delay to the configured minimum, and start posts the first run after one
 * second.
 */
package com.alipay.mobile.beehive.contentsec.schedule;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.utils.LogUtils;

import java.util.Map;

public class AlgoScheduler {
    public static interface IScheduleListener {

        void onTaskRun();
    }

    public IScheduleListener listener;

    public HandlerThread thread;

    public Handler handler;
    /**
     * 下一次任务的间隔时间，单位毫秒
     */
    public long nextTaskInterval = 10000;

    public VideoPornDetectConfig config;

    public boolean activated; //是不是被激活过
    public boolean abandon = false; //能不能丢弃
    public int cpuUsage = -1; //CPU使用率
    /**
     * Runs on the handler thread. The delay is adjusted before the listener is called, and the
     * self re-post happens even when the run is abandoned, so a skipped run does not end the loop.
     */
    public Runnable taskRunnable = new Runnable() {

        @Override
        public void run() {
            nextTaskInterval = adjustInterval(nextTaskInterval);
            LogUtils.logWarn(TAG, "TaskRunnable Activated， nextInterval="
                    + nextTaskInterval + ", mAbandon=" + abandon);
            if (listener != null && !abandon) {
                listener.onTaskRun();
            }
            handler.postDelayed(taskRunnable, nextTaskInterval);
        }
    };

    private static final String TAG = "[ConSecurity]AlgoScheduler";

    /**
     * The thread is started before its looper is read, so the handler is bound to this dedicated
     * thread and every posted run executes there.
     */
    public AlgoScheduler(IScheduleListener listener) {
        this.listener = listener;
        thread = new HandlerThread("PornDetectorThread");
        thread.start();

        handler = new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg){
                LogUtils.logDebug(TAG, "handleMessage, msg=" + msg);
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Removing any pending run first means a second start call restarts the one-second countdown
     * instead of starting a second parallel loop.
     */
    public final void start(){
        LogUtils.logDebug(TAG, "start");
        if (handler != null) {
            handler.removeCallbacks(taskRunnable);
            handler.postDelayed(taskRunnable, 1000);
        }
    }

    /**
     * Config intervals are already in milliseconds after loading, so the delay goes straight to
     * captureMinInterval, for example 5000. Passing null keeps the current delay.
     */
    public final void setConfig(VideoPornDetectConfig config) {
        this.config = config;
        LogUtils.logDebug(TAG, "setConfig, mConfig=" + this.config);
        if (this.config != null) {
            nextTaskInterval = this.config.captureMinInterval;
            LogUtils.logDebug(TAG, "setConfig, " +
                    "mNextTaskInterval=" + nextTaskInterval);
        }
    }

    /**
     * Only an Integer under "cpu-usage" is taken; any other type or a missing key leaves the
     * previous value. The starting value of -1 makes adjustInterval skip the CPU step.
     */
    public final void setStatisticsData(Map<String, Object> stats) {
        LogUtils.logDebug(TAG, "setStatisticsData, data=" + stats);
        if (stats != null) {
            Object cpuObj = stats.get("cpu-usage");
            if (cpuObj != null && (cpuObj instanceof Integer)) {
                cpuUsage = (Integer) cpuObj;
                LogUtils.logError(TAG, "setStatisticsData, cpuUsage=" + cpuUsage);
            }
        }
    }

    public final void setActivated(boolean isActivated) {
        LogUtils.logWarn(TAG, "setActivated, isActivated=" + isActivated);
        activated = isActivated;
    }

    public final void stop(){
        LogUtils.logDebug(TAG, "stop");
        if (handler != null) {
            handler.removeCallbacks(taskRunnable);
        }
    }

    /**
     * Clears abandon on every call, so a run is skipped only when the latest CPU check exceeded
     * the limit.
     */
    private long adjustInterval(long interval) {
        LogUtils.logDebug(TAG, "adjustInterval, currentInterval=" + interval);
        abandon = false;
        if (activated) {
            // The cast truncates, so the decrease is 2000 to 3999 ms when activated. In the other
            // branch the increase is 1000 to 3999 ms.
            int decreaseTime = (int) (2000 + Math.random() * 2000);
            interval = interval -decreaseTime;
            LogUtils.logDebug(TAG, "adjustInterval, last time activated, interval=" + interval);
        } else {
            int increaseTime = (int) (1000 + Math.random() * 3000);
            interval = interval + increaseTime;
            LogUtils.logDebug(TAG, "adjustInterval, last time not activated, interval=" + interval);
        }

        // Example with a 5000–15000 range: a delay of 10000 minus 3000 is 7000, which stays in
        // range; 16000 would be cut to 15000.
        if (config != null) {
            if (interval > config.captureMaxInterval) {
                interval = config.captureMaxInterval;
            } else if (interval < config.captureMinInterval) {
                interval = config.captureMinInterval;
            }
        }
        LogUtils.logDebug(TAG, "adjustInterval, after adjusted, interval=" + interval);

        LogUtils.logDebug(TAG, "adjustInterval, mCpuUsage=" + cpuUsage +
                ", maxCpuPercent=" + (config != null ? config.maxCpuPercent : null));
        // The clamp above runs first, so these increases can push the delay past
        // captureMaxInterval. The next call starts from that larger value and clamps it again.
        // With maxCpuPercent 50 the cut-offs are 40, 30 and 15: a usage of 45 adds 80%, so 10000
        // becomes 18000.
        if (cpuUsage > 0 && config != null) {
            long increase;
            // Above the limit the run is only marked as abandoned and the delay is left unchanged.
            if (cpuUsage > config.maxCpuPercent) {
                abandon = true;
                LogUtils.logDebug(TAG, "adjustInterval, adjust by cpu, abandon frame");
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.8f)) {
                increase = (int) (interval * 0.8f);
                interval += increase;
                LogUtils.logDebug(TAG, "adjustInterval, adjust by 80% cpu, interval=" + interval);
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.6f)) {
                increase = (int) (interval * 0.3f);
                interval += increase;
                LogUtils.logDebug(TAG, "adjustInterval, adjust by 60% cpu, interval=" + interval);
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.3f)) {
                increase = (int) (interval * 0.1f);
                interval += increase;
                LogUtils.logDebug(TAG, "adjustInterval, adjust by 30% cpu, interval=" + interval);
            }
        }

        LogUtils.logDebug(TAG, "adjustInterval finished, interval=" + interval
                + ", abandon=" + abandon);
        return interval;
    }
}
