/*
 * Defers inflating a layout until the view is first made visible or invisible, and shows or hides
 * it on the main thread with an optional timed auto-hide. Subclasses supply getLayoutId and
 * receive viewInflated once the layout is attached. showControl and hideControl run their work
 * through runOnUIThread, change visibility only when it differs from isShowing, and then report
 * the new state to the IVisibleListener. A single mHideRunnable on mMainHandler serves as the hide
 * timer, so each show cancels it before possibly rescheduling it, and releaseControl hides the
 * view and cancels the timer.
 */
package com.alipay.mobile.beehive.video.plugin.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class LazyLoadView extends RelativeLayout {
    public Context mContext;
    /**
     * Receives true or false after each actual show or hide, on the main thread; when null, no
     * notification is sent.
     */
    public IVisibleListener mVisibleListener;
    /**
     * Master switch for auto-hide; a show only schedules the timer when both this flag and the
     * caller's autoHide are true.
     */
    public boolean mAutoHide = true;

    public static interface IVisibleListener {
        void onVisibleChanged(boolean isShowing);
    }

    /**
     * Delay in milliseconds before mHideRunnable hides a view that was shown with auto-hide.
     */
    public static final long   DEFAULT_HIDE_INTERVAL = 3000;

    /**
     * 主线程消息循环
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 隐藏视图的任务
     */
    @SuppressWarnings("Convert2Lambda")
    public Runnable mHideRunnable = new Runnable() {
        @Override
        public final void run() {
            // Passes true so hideControl can tell the call came from the timer; the base class
            // does not read the flag.
            hideControl(true);
        }
    };
    /**
     * Set only after the layout is inflated and viewInflated has returned, so isShowing stays
     * false until then even while the view is VISIBLE.
     */
    public volatile boolean mInflated = false;

    /**
     * Android 创建自定义View通过此方法
     * @param context 上下文
     * @param attrs xml属性
     */
    public LazyLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Android 创建自定义View通过此方法
     * @param context 上下文
     */
    public LazyLoadView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Android 创建自定义View通过此方法
     * @param context 上下文
     * @param attrs xml属性
     * @param defStyle style
     */
    public LazyLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 设置播放器显示隐藏监听者， 主要用于定制UI布局管理显示
     * @param visibleListener 监听显示隐藏监听者
     */
    public void setVisibleListener(IVisibleListener visibleListener) {
        mVisibleListener = visibleListener;
    }

    /**
     * 设置异步装载View
     * @param context 上下文环境
     * @param view 装载View
     */
    public void viewInflated(Context context, View view) {}

    /**
     * 获取View对应的layout id
     * @return layoutId
     */
    public abstract int getLayoutId();

    /**
     * 在UI线程中执行
     * @param runnable 待执行任务
     */
    public void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Runs inline when already on the main looper, so nested calls such as notifyVisible
        // inside a show task run synchronously; from other threads the task is posted and runs
        // later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * 显示视图, 不自动隐藏
     */
    public void show() {
        showControl(false, false);
    }

    /**
     * 隐藏视图
     */
    public void hide() {
        hideControl(false);
    }
    public boolean isAutoHide() {
        return mAutoHide;
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
    }

    /**
     * 释放UI控制
     */
    public void releaseControl() {
        // Hides first, then drops any pending timer; hideControl is itself posted when called off
        // the main thread.
        hideControl(false);
        mMainHandler.removeCallbacks(mHideRunnable);
    }

    private void inflateIfNeeded() {
        Context context = getContext();
        // The guard makes inflation happen once; with a null context nothing is inflated and a
        // later call can retry.
        if (!mInflated && context != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(getLayoutId(), this);
            viewInflated(context, this);
            mInflated = true;
        }
    }

    /**
     * 设置可视性，可见或不可见时先装载布局
     * @param visibility 可视性
     */
    @Override
    public void setVisibility(int visibility) {
        // GONE skips inflation, so hiding a view that was never shown does not build its layout.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            inflateIfNeeded();
        }
        super.setVisibility(visibility);
    }

    /**
     * The animation flag is not used by the base class.
     */
    public void showControl(final boolean autoHide, boolean animation) {
        showAndScheduleHide(autoHide);
    }

    public void hideControl(final boolean fromAutoHideTask) {
        runOnUIThread(new Runnable() {
            @Override
            public final void run() {
                // Before inflation isShowing is false, so this does nothing and no listener is
                // notified.
                if (isShowing()) {
                    setVisibility(View.GONE);
                    notifyVisible(false);
                }
            }
        });
    }

    /**
     * 视图是否正在显示
     * @return 是否正在显示
     */
    public boolean isShowing() {
        if (!mInflated) {
            return false;
        }
        return View.VISIBLE == getVisibility();
    }

    public void notifyVisible(final boolean isShowing) {
        if (mVisibleListener != null) {
            runOnUIThread(new Runnable() {
                @Override
                public final void run() {
                    mVisibleListener.onVisibleChanged(isShowing);
                }
            });

        }
    }

    private void showAndScheduleHide(final boolean autoHide) {
        runOnUIThread(new Runnable() {
            @Override
            public final void run() {
                // Each show restarts the timer: showing with autoHide at 0 ms and again at 2000 ms
                // hides the view at 5000 ms, not at 3000 ms.
                mMainHandler.removeCallbacks(mHideRunnable);
                if (autoHide && mAutoHide) {
                    mMainHandler.postDelayed(mHideRunnable, DEFAULT_HIDE_INTERVAL);
                }
                // A view that is already visible keeps its state and fires no second notification;
                // on the first show, setVisibility here triggers inflation.
                if (!isShowing()) {
                    setVisibility(View.VISIBLE);
                    notifyVisible(true);
                }
            }
        });
    }
}
