/*
 * Manages the watermark images and the two text badges shown over a video player. The badges come
 * from methods named for a number and a licence. onPlayerSet registers four bus events, and
 * consumeEvent routes them to handlers. Video-info events run constructWaterMarks, which sorts
 * server entries into per-screen-mode slots and queues image downloads. Real start decides
 * mShouldShowWaterMark or falls back to the view's default watermark. Position updates show and
 * hide items as playback enters and leaves their time areas, found by findDtoAtPosition.
 * Screen-mode changes swap currentWatermark and currentWatermarkPath and redraw. The download
 * flags are written on an IO thread and read by the event handlers.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.watermark;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.monitor.traffic.AOPHelper;
import com.youku.player.util.Logger;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.DisplayDTOS;
import com.youku.upsplayer.module.Watermark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Its state lives in public fields that the bus event handlers mutate, apart from
 * mIsFileDownloaded, which the download task sets from an IO executor thread.
 */
public class WaterMarkPlugin extends BaseUIPlugin {
    private static final String TAG = "WaterMarkPlugin";
    /**
     * Evaluated once at class load. Downloaded images are cached here under their URL file name,
     * so a later play with the same URL finds the file and skips the download.
     */
    public static final String watermarkDir = Environment.getExternalStorageDirectory().getPath() + "/alipay/pictures/";
    /**
     * Applied only for phone streams, to the first display area of each image watermark. For
     * example, width 200 becomes 70 and posX 40 becomes 14.
     */
    public float scaleRatio = 0.35f;//缩放比例
    /**
     * Each of these three flags records whether its item is currently shown, so that show and hide
     * run once per entry into or exit from a display area.
     */
    public boolean waterMarkShowing = false;
    public boolean youkuNumShowing = false;
    public boolean licenseNumShowing = false;
    public WaterMarkView waterMarkView;
    public Watermark currentWatermark; //当前所用watermark
    public Watermark defaultWatermark; //默认水印
    public Watermark smallWatermark; //小水印
    public Watermark fullScreenVerticalWatermark;//全屏并且竖屏下的水印
    public Watermark fullScreenHorizontalWatermark;//全屏并且横屏下的水印
    public Watermark youkuNumWatermark; //优酷号
    public Watermark licenseNumWatermark; //经营许可证
    public String currentWatermarkPath; //当前的水印图片路径
    public String defaultWatermarkPath;//默认水印图片路径
    public String smallWatermarkPath;//小水印图片路径
    public String verticalWatermarkPath;//竖屏水印图片路径
    public String horizontalWatermarkPath;//横屏水印图片路径
    public boolean mHasShowDefaultYoukuNumberAndLicenseNum = false;  //是否展示过优酷号+经营许可证
    /**
     * Set by onRealVideoStart and read by updateCurrentWatermark, which draws a current watermark
     * only when this is true or the watermark's rsType is 2.
     */
    public boolean mShouldShowWaterMark;
    /**
     * Set to true just before a download is queued; redraw and update check it with
     * mIsFileDownloaded before drawing inside the video.
     */
    public boolean mIsFileDownLoading = false;//标记是否开始下载水印
    public boolean mIsFileDownloaded = false;//标记文件下载过
    public SdkVideoInfo mVideoInfo;
    /**
     * Set when no server image watermark exists and the view's built-in default was shown;
     * onScreenModeChange then re-lays out that default for the new size.
     */
    public boolean defaultWaterMarkShown;

    public WaterMarkPlugin(Context context) {
        super(context);
    }

    public WaterMarkPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The -2 values are LayoutParams.WRAP_CONTENT, so the plugin sizes to its content inside the
     * container.
     */
    public static WaterMarkPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig videoConfig, FrameLayout container) {
        WaterMarkPlugin plugin = new WaterMarkPlugin(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        plugin.setVisibility(View.VISIBLE);
        container.addView(plugin, params);
        return plugin;
    }

    @Override
    public void viewInflated(Context context, View root) {
        // Every event handler dereferences waterMarkView without a null check, so inflation must
        // finish before events arrive.
        waterMarkView = (WaterMarkView) root.findViewById(R.id.rl_watermark);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_watermark_container;
    }

    @Override
    public void onPlayerSet() {
        // These four types are exactly the ones consumeEvent dispatches on; mPlayer must already
        // be set, since its event bus is used here.
        ArrayList<String> events = new ArrayList<String>();
        events.add("beebus://playerinfo/get_video_info_success");
        events.add("beebus://playerinfo/real_video_start");
        events.add("beebus://playerinfo/current_position_update");
        events.add("beebus://ui/screen_mode_changed");
        mPlayer.getEventBus().register(events, this);
    }

    @Override
    public boolean consumeEvent(PlayerEvent event) {
        // The first three events carry an SdkVideoInfo as data and are cast unchecked; the return
        // value always comes from super, whatever the branch.
        LogUtils.logDebug(TAG, "consumeEvent, event=" + event);
        if ("beebus://playerinfo/get_video_info_success".equals(event.type)) {
            onGetVideoInfoSuccess((SdkVideoInfo) event.data);
        } else if ("beebus://playerinfo/real_video_start".equals(event.type)) {
            onRealVideoStart((SdkVideoInfo) event.data);
        } else if ("beebus://playerinfo/current_position_update".equals(event.type)) {
            onCurrentPositionUpdate((SdkVideoInfo) event.data);
        } else if ("beebus://ui/screen_mode_changed".equals(event.type)) {
            onScreenModeChange();
        }

        return super.consumeEvent(event);
    }

    public void onScreenModeChange() {
        int screenDirection = mPlayer.getScreenDirection();
        // 0: 小屏, 1: 全屏横屏, 2: 全屏竖屏
        int mode = 0;
        // A full-screen direction of 0 gives mode 1 and 1 gives mode 2; any other direction, or
        // not being full screen, gives mode 0.
        if (mPlayer.isFullScreen()) {
            if (screenDirection == 0)
                mode = 1;
            else if (screenDirection == 1)
                mode = 2;
            else
                mode = 0;
        } else {
            mode = 0;
        }
        // A displayMode 0 watermark serves every screen mode, so only its size is redrawn and the
        // slot is not swapped.
        if (currentWatermark!=null && currentWatermark.displayMode == 0) { //模式不变
            Logger.d(TAG, "onScreenModeChange, OnlineWaterMarkInfo.DISPLAY_MODE_ALL");
            redrawCurrentWatermark(mPlayer.isFullScreen());
            return;
        }
        // While the view is hidden the slot stays as it was and nothing redraws.
        if (!waterMarkView.isShowing())
            return;

        switch (mode) {
            case 0:
                // The old watermark is hidden before the slot is replaced, because the hide call
                // needs the old currentWatermarkPath. refWnd 0 means drawn in the window view;
                // otherwise the player's in-video watermark is turned off with first argument 0.
                if (currentWatermark!=null && (currentWatermark.displayMode == 1 || currentWatermark.displayMode == 2)) {
                    Logger.d(TAG, "screenModeChange to MODE_SMALL, hide fullscreen_horizontal or fullscreen_horizontal watermark");
                    if (currentWatermark.refWnd == 0) {
                        waterMarkView.hideWaterMark();
                    } else {
                        mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0, 0,0);
                    }
                }
                // The new slot may be null, in which case the final redraw does nothing.
                currentWatermark = smallWatermark;
                currentWatermarkPath = smallWatermarkPath;
                if (defaultWaterMarkShown && mVideoInfo != null) { //更改默认水印布局，大小
                    waterMarkView.showDefaultWaterMark(mVideoInfo.getVid(), true);
                }
                break;
            case 1:
                if (currentWatermark!=null && (currentWatermark.displayMode == 3 || currentWatermark.displayMode == 2)) {
                    Logger.d(TAG, "screenModeChange to MODE_FULL_SCREEN, hide small or fullscreen_vertical watermark");
                    if (currentWatermark.refWnd == 0) {
                        waterMarkView.hideWaterMark();
                    } else {
                        mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0, 0,0);
                    }
                }
                // Same pattern as the small-screen case: hide a small or vertical watermark, then
                // take the horizontal slot.
                currentWatermark = fullScreenHorizontalWatermark;
                currentWatermarkPath = horizontalWatermarkPath;
                if (defaultWaterMarkShown&& mVideoInfo != null) { //更改默认水印布局，大小
                    waterMarkView.showDefaultWaterMark(mVideoInfo.getVid(), false);
                }

                break;
            case 2:
                if (currentWatermark!=null && (currentWatermark.displayMode == 3 || currentWatermark.displayMode == 1)) {
                    Logger.d(TAG, "screenModeChange to MODE_FULL_SCREEN_VERTICAL, hide small or fullscreen_horizontal watermark");
                    if (currentWatermark.refWnd == 0) {
                        waterMarkView.hideWaterMark();
                    } else {
                        mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0, 0,0);
                    }
                }
                // Hide a small or horizontal watermark, then take the vertical slot.
                currentWatermark = fullScreenVerticalWatermark;
                currentWatermarkPath = verticalWatermarkPath;
                if (defaultWaterMarkShown && mVideoInfo != null) { //更改默认水印布局，大小
                    waterMarkView.showDefaultWaterMark(mVideoInfo.getVid(),false);
                }
                break;
        }

        // Draws the newly chosen slot at the current position, whatever its previous showing
        // state.
        redrawCurrentWatermark(mPlayer.isFullScreen());
    }

    public void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
        // Stored even when null, so a later screen-mode change skips re-laying out the default
        // watermark.
        mVideoInfo = videoInfo;
        if (videoInfo == null) {
            return;
        }
        if (videoInfo.getVideoInfo() != null) {
            constructWaterMarks(videoInfo, videoInfo.getVideoInfo().getWatermarks());
        }
    }

    public void onRealVideoStart(SdkVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }

        // Builds the slots here only when none was chosen yet, for example when the info-success
        // event came without watermark data.
        if (currentWatermark == null) {
            if (videoInfo.getVideoInfo() != null)
                constructWaterMarks(videoInfo, videoInfo.getVideoInfo().getWatermarks());
        }

        BitStream bitStream = videoInfo.getCurrentBitStream();
        String streamId;
        // True when the current bit stream has a non-empty stream id other than "none". For
        // example, id "abc" gives true and id "none" gives false.
        boolean isDownloadPlay = bitStream != null && !TextUtils.isEmpty(streamId = videoInfo.getCurrentBitStream().getStreamId()) && !"none".equals(streamId);

        boolean isDownloadPlayShowWaterMark = videoInfo.isLocalPlay() && !isDownloadPlay;
        Logger.d(TAG, "isDownloadPlayShowWaterMark=" + isDownloadPlayShowWaterMark);
        // Example: a non-VIP play with no stream id gives true. A VIP play with id "abc" that is
        // not a phone stream gives false. A phone stream gives true as soon as any image slot is
        // filled.
        mShouldShowWaterMark = isDownloadPlayShowWaterMark ||
                (!isDownloadPlay && !videoInfo.isVip())
                || (videoInfo.isPhoneStream && (smallWatermark!=null || fullScreenHorizontalWatermark!=null
                || fullScreenVerticalWatermark!=null || currentWatermark != null)) ;

        LogUtils.logWarn(TAG, "onRealVideoStart, mShouldShowWaterMark=" + mShouldShowWaterMark);
        // With no image slot filled, defaultWatermark is null as well, because constructWaterMarks
        // would have made it current. The view's own default is then used, and
        // updateCurrentWatermark is skipped.
        if (smallWatermark==null && fullScreenHorizontalWatermark==null && fullScreenVerticalWatermark==null && currentWatermark==null) {
            if (mShouldShowWaterMark) {
                waterMarkView.show();
                Logger.d(TAG, "showDefaultWaterMark");
                boolean isSmallWaterMark = !mPlayer.isFullScreen();
                defaultWaterMarkShown = true;
                // The default is sized small when not full screen; onScreenModeChange later
                // re-lays it out through defaultWaterMarkShown.
                waterMarkView.showDefaultWaterMark(videoInfo.getVid(), isSmallWaterMark);

            } else {
                // The container is made visible even here, and only the watermark image inside it
                // is hidden.
                waterMarkView.show();
                Logger.d(TAG, "hideWaterMark");
                waterMarkView.hideWaterMark();
            }
            return;
        }

        updateCurrentWatermark(videoInfo, mPlayer.getCurrentPosition());
    }

    public void onCurrentPositionUpdate(SdkVideoInfo videoInfo) {
        if (videoInfo == null)
            return;
        // The long position is narrowed to int, the type findDtoAtPosition and the badge updates
        // take.
        int currentPosition = (int) mPlayer.getCurrentPosition();
        // Without server text badges, the view's defaults show while the position is under 5000.
        // The show call repeats on each update in that range, and the hide runs once after it
        // because the flag is cleared.
        if (licenseNumWatermark==null && youkuNumWatermark==null) {
            if (currentPosition < 5000) {
                waterMarkView.show();
                Logger.d(TAG, "showDefaultYoukuNumAndLicenseNum");
                waterMarkView.showDefaultYoukuNumAndLicenseNum(videoInfo);
                mHasShowDefaultYoukuNumberAndLicenseNum = true;
            } else if(mHasShowDefaultYoukuNumberAndLicenseNum) {  //存在展示优酷号+经营许可证
                mHasShowDefaultYoukuNumberAndLicenseNum = false;
                Logger.d(TAG, "hideDefaultYoukuNumAndLicenseNum");
                waterMarkView.hideDefaultYoukuNumAndLicenseNum();
            }
        }

        // The image watermark is updated first, then each text badge on its own showing flag.
        updateCurrentWatermark(videoInfo, currentPosition);
        updateYoukuNum(currentPosition);
        updateLicenseNum(currentPosition);
    }

    /**
     * Unlike updateCurrentWatermark, this ignores waterMarkShowing and mShouldShowWaterMark and
     * redraws whenever an area covers the current position.
     */
    private void redrawCurrentWatermark(boolean isFullScreen) {
        if (currentWatermark!=null) {
            long currentPosition = mPlayer.getCurrentPosition();
            DisplayDTOS displayDTOS = findDtoAtPosition(currentWatermark.displayDTOS, (int) currentPosition);
            if (displayDTOS != null) {
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.show();
                    waterMarkView.showWaterMark(currentWatermark, currentWatermark.rsUrl, displayDTOS.posX, displayDTOS.posY, displayDTOS.width, displayDTOS.height, isFullScreen);
                    Logger.d(TAG, "showWaterMark in window");
                } else {
                    // exists() alone is not enough, because the downloader creates the file before
                    // writing to it. The flags hold back the in-video watermark while a started
                    // download has not yet finished. mIsFileDownloaded is set by any finished
                    // download, not only the one for this path.
                    if (new File(currentWatermarkPath).exists() && (!mIsFileDownLoading || mIsFileDownloaded)) {
                        int videoWidth = mPlayer.getVideoWidth();
                        int videoHeight = mPlayer.getVideoHeight();
                        if (mPlayer != null) {
                            videoWidth = mPlayer.getVideoWidth();
                            videoHeight = mPlayer.getVideoHeight();
                        }
                        // Ratios are the left and top offsets as fractions of the video size. With
                        // the default refCoord, posX 20 in a 1280-wide video gives 20/1280 =
                        // 0.015625.
                        float xRatio = (float) displayDTOS.posX / videoWidth;
                        float yRatio = (float) displayDTOS.posY / videoHeight;
                        float density = mContext.getResources()
                                .getDisplayMetrics().density;
                        // 1: 右侧, 2: 右下, 3: 底部
                        switch (currentWatermark.refCoord) {
                            case 1:
                                // Here posX is measured from the right edge. For width 1280, mark
                                // width 100 and posX 20, xRatio = (1280-100-20)/1280 = 0.90625,
                                // still a left offset.
                                xRatio = (videoWidth - displayDTOS.width - displayDTOS.posX) / (float) videoWidth;
                                break;
                            case 3:
                                yRatio = (videoHeight - displayDTOS.height - displayDTOS.posY) / (float) videoHeight;
                                break;
                            case 2:
                                xRatio = (videoWidth - displayDTOS.width - displayDTOS.posX) / (float) videoWidth;
                                yRatio = (videoHeight - displayDTOS.height - displayDTOS.posY) / (float) videoHeight;
                                break;
                        }
                        Logger.d(TAG, "showWaterMark in video");
                        // First argument 1 turns the in-video watermark on, with the file path,
                        // pixel size, offset ratios and screen density.
                        mPlayer.setWaterMarkInfo(1, currentWatermarkPath, displayDTOS.width, displayDTOS.height, xRatio, yRatio,density);
                    }
                }
            }
            // No area covers the position, so the watermark is hidden in whichever place refWnd
            // says it is drawn.
            if (displayDTOS == null) {
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.hideWaterMark();
                } else {
                    mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0, 0, 1);
                }
            }
        }
    }

    /**
     * 绑定初始化元数据中的水印对象集合数据
     *
     * @param watermarks
     */
    private void constructWaterMarks(SdkVideoInfo videoInfo, Watermark[] watermarks) {
        // A null array leaves every slot from an earlier call in place.
        if (watermarks == null) return;
        for (int i = 0; i < watermarks.length; i++) {
            Watermark waterMarkInfo = watermarks[i];

            // Text entries with type 2 or 3 fill the two badge slots. Because every rsType 1 entry
            // is skipped below, none of them becomes an image slot.
            if(waterMarkInfo.rsType == 1 && !TextUtils.isEmpty(waterMarkInfo.text)) {
                if (waterMarkInfo.type == 2)
                    youkuNumWatermark = waterMarkInfo;
                if (waterMarkInfo.type == 3)
                    licenseNumWatermark = waterMarkInfo;
            }

            if (waterMarkInfo.rsType == 1 || TextUtils.isEmpty(waterMarkInfo.rsUrl))
                continue;

            String url = waterMarkInfo.rsUrl;
            // The name is everything after the last slash. For example, ".../img/mark" becomes
            // "mark.png" and ".../img/mark.jpg" stays as it is.
            String sPicFileName = url.substring(url.lastIndexOf("/") + 1);
            if(!sPicFileName.contains(".")) {
                sPicFileName = sPicFileName + ".png";
            }
            // A watermark already taken by an earlier call for this info is scaled already: the
            // display areas are scaled in place.
            if (videoInfo.isPhoneStream && waterMarkInfo != defaultWatermark && waterMarkInfo != smallWatermark
                    && waterMarkInfo != fullScreenHorizontalWatermark && waterMarkInfo != fullScreenVerticalWatermark){
                //按比例缩放第一个显示区域
                waterMarkInfo.displayDTOS[0].width *= scaleRatio;
                waterMarkInfo.displayDTOS[0].height *= scaleRatio;
                waterMarkInfo.displayDTOS[0].posX *= scaleRatio;
                waterMarkInfo.displayDTOS[0].posY *= scaleRatio;
            }
            File file;
            file = new File(watermarkDir);
            // The directory is created here on the calling thread, so the path exists before any
            // download is queued.
            if (!file.exists()) file.mkdirs();
            String sFilePath = watermarkDir + "/" + sPicFileName;


            // An existing file is reused with no download, and then neither download flag changes.
            if(!new File(sFilePath).exists()) {
                mIsFileDownLoading = true;
                downloadWatermarkFile(waterMarkInfo.rsUrl, sFilePath);
            }
            // 0: 所有模式, 1: 全屏横屏, 2: 全屏竖屏, 3: 小屏
            switch (waterMarkInfo.displayMode) {
                case 0:
                    defaultWatermark = waterMarkInfo;
                    defaultWatermarkPath = sFilePath;
                    break;
                case 3:
                    smallWatermark = waterMarkInfo;
                    smallWatermarkPath = sFilePath;
                    break;
                case 1:
                    fullScreenHorizontalWatermark = waterMarkInfo;
                    horizontalWatermarkPath = sFilePath;
                    break;
                case 2:
                    fullScreenVerticalWatermark = waterMarkInfo;
                    verticalWatermarkPath = sFilePath;
                    break;
            }
        }
        Logger.d(TAG, "constructWaterMarks!");
        // 0: 小屏, 1: 全屏横屏, 2: 全屏竖屏
        int mode = 0;
        // Same mode rule as onScreenModeChange. A mode whose slot is null leaves currentWatermark
        // with its previous value.
        int screenDirection = mPlayer.getScreenDirection();
        if (mPlayer.isFullScreen()) {
            if (screenDirection == 0)
                mode = 1;
            else if (screenDirection == 1)
                mode = 2;
            else
                mode = 0;
        } else {
            mode = 0;
        }
        switch (mode) {
            case 0:
                if (smallWatermark != null) {
                    currentWatermark = smallWatermark;
                    currentWatermarkPath = smallWatermarkPath;
                }
                break;
            case 1:
                if (fullScreenHorizontalWatermark != null) {
                    currentWatermark = fullScreenHorizontalWatermark;
                    currentWatermarkPath = horizontalWatermarkPath;
                }
                break;
            case 2:
                if (fullScreenVerticalWatermark != null) {
                    currentWatermark = fullScreenVerticalWatermark;
                    currentWatermarkPath = verticalWatermarkPath;
                }
                break;
        }

        // A displayMode 0 watermark replaces whatever mode slot was just chosen.
        if (defaultWatermark != null) {  //默认水印优先
            currentWatermark = defaultWatermark;
            currentWatermarkPath = defaultWatermarkPath;
        }
    }


    /**
     * 下载watermark文件，如果文件本地存在则不下载
     *
     * @param waterMarkFileUrl
     */
    private void downloadWatermarkFile(final String waterMarkFileUrl, final String filePath) {
        // The copy runs on the service's IO executor, so the caller returns at once and the file
        // appears later.
        TaskScheduleService taskScheduleService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
        taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(watermarkDir);
                if (!file.exists()) {
                    if (file.mkdir()) {
                        Logger.d("create font dir success!");
                    }
                } else {
                    Logger.d("font folder is exist.");
                }
                file = new File(filePath);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Rechecked on the worker: if the file appeared since queuing, nothing is
                    // fetched and mIsFileDownloaded is not set.
                    if (file.exists()) {
                        Logger.d("default file is exist!");
                        return;
                    }
                    file.createNewFile();
                    Logger.d("create font file success!");
                    inputStream = openRemoteStream(waterMarkFileUrl);
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int count;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    inputStream.close();
                    outputStream.close();
                    // Set only after the whole body is written and both streams are closed, which
                    // is what lets the in-video checks pass.
                    mIsFileDownloaded = true;
                    Logger.d("download watermark pic file success! filePath=" + filePath);
                } catch (IOException e) {
                    // On failure mIsFileDownloaded keeps its previous value, and the empty or
                    // partial file goes, so that a later play downloads it again.
                    Logger.e("Downloading watermark file failed exception!!");
                    file.delete();
                } finally {
                    // Closes whatever was opened when an exception left the copy early; close
                    // failures are only logged.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Logger.e("Downloading watermark file failed!!");
                    }
                }
            }
        });

    }


    /**
     * The stream is obtained through AOPHelper.getInputStream with the connection, not from the
     * connection directly. An IOException goes back to the caller.
     */
    public static InputStream openRemoteStream(String fileUrl) throws IOException {
        URL url = new URL(fileUrl);
        HttpURLConnection httpURLConnection;
        httpURLConnection = (HttpURLConnection) url.openConnection();
        return AOPHelper.getInputStream(httpURLConnection);
    }

    private void updateCurrentWatermark(SdkVideoInfo videoInfo, long currentPosition) {
        if (videoInfo == null)
            return;
        // An rsType 2 watermark is drawn even when mShouldShowWaterMark is false.
        if (currentWatermark!=null && (mShouldShowWaterMark || currentWatermark.rsType == 2)) {
            if (currentWatermark.refWnd == 0) {
                // The window container is made visible on every update for in-window watermarks,
                // whether or not an area matches.
                waterMarkView.show();
            }
            DisplayDTOS displayDTOS = findDtoAtPosition(currentWatermark.displayDTOS, (int) currentPosition);
            // waterMarkShowing makes this edge-triggered. The show call runs once when the
            // position enters an area and the hide call runs once when it leaves, not on every
            // position update. An in-video watermark whose file is not downloaded yet is tried
            // again on the next update.
            if (displayDTOS != null && !waterMarkShowing) {
                waterMarkShowing = true;
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.showWaterMark(currentWatermark, currentWatermark.rsUrl, displayDTOS.posX, displayDTOS.posY, displayDTOS.width, displayDTOS.height, mPlayer.isFullScreen());
                    Logger.d(TAG, "showWaterMark in window");
                } else {
                    if (new File(currentWatermarkPath).exists() && (!mIsFileDownLoading || mIsFileDownloaded)) {  //文件已下载到本地后再设置水印
                        int videoWidth = mPlayer.getVideoWidth();
                        int videoHeight = mPlayer.getVideoHeight();
                        if (videoInfo.getCurrentBitStream() != null) {
                            videoWidth = mPlayer.getVideoWidth();
                            videoHeight = mPlayer.getVideoHeight();
                        }
                        // Same offset-ratio computation as in redrawCurrentWatermark, measured
                        // from the edges that refCoord names.
                        float xRatio = (float) displayDTOS.posX / videoWidth;
                        float yRatio = (float) displayDTOS.posY / videoHeight;
                        float density = mContext.getResources()
                                .getDisplayMetrics().density;
                        // 1: 右侧, 2: 右下, 3: 底部
                        switch (currentWatermark.refCoord) {
                            case 1:
                                xRatio = (videoWidth - displayDTOS.width - displayDTOS.posX) / (float) videoWidth;
                                break;
                            case 3:
                                yRatio = (videoHeight - displayDTOS.height - displayDTOS.posY) / (float) videoHeight;
                                break;
                            case 2:
                                xRatio = (videoWidth - displayDTOS.width - displayDTOS.posX) / (float) videoWidth;
                                yRatio = (videoHeight - displayDTOS.height - displayDTOS.posY) / (float) videoHeight;
                                break;
                        }
                        Logger.d(TAG, "showWaterMark in video");
                        mPlayer.setWaterMarkInfo(1, currentWatermarkPath, displayDTOS.width, displayDTOS.height, xRatio, yRatio, density);
                    } else {
                        waterMarkShowing = false;
                    }
                }

            }
            // Runs once on leaving the last matching area; the in-video branch sends an off
            // command with all sizes zero.
            if (displayDTOS == null && waterMarkShowing) {
                Logger.d(TAG, "hide watermark. currentPosition=" + currentPosition);
                waterMarkShowing = false;
                if (currentWatermark.refWnd == 0) {
                    waterMarkView.hideWaterMark();
                } else {
                    mPlayer.setWaterMarkInfo(0, currentWatermarkPath, 0, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 根据当前的播放位置，寻找显示或隐藏的优酷号
     *
     * @param currentPosition
     */
    private void updateYoukuNum(int currentPosition) {
        // Same edge-triggered scheme as the image watermark, tracked by youkuNumShowing; only the
        // area's position is passed, not its size.
        if (youkuNumWatermark != null) {
            DisplayDTOS displayDTOS = findDtoAtPosition(youkuNumWatermark.displayDTOS, currentPosition);
            if (displayDTOS != null && !youkuNumShowing) {
                youkuNumShowing = true;
                waterMarkView.showYoukuNum(youkuNumWatermark, displayDTOS.posX, displayDTOS.posY);
                Logger.d(TAG, "showYoukuNum!");
            }
            if (displayDTOS == null && youkuNumShowing) {
                youkuNumShowing = false;
                waterMarkView.hideYoukuNum();
                Logger.d(TAG, "hideYoukuNum!");
            }
        }
    }

    /**
     * 根据当前的播放位置，寻找显示或隐藏的经营许可证号
     *
     * @param currentPosition
     */
    private void updateLicenseNum(int currentPosition) {
        // Mirrors updateYoukuNum for the licence badge, with its own licenseNumShowing flag.
        if (licenseNumWatermark != null) {
            DisplayDTOS displayDTOS = findDtoAtPosition(licenseNumWatermark.displayDTOS, currentPosition);
            if (displayDTOS != null && !licenseNumShowing) {
                licenseNumShowing = true;
                waterMarkView.showLicenseNum(licenseNumWatermark, displayDTOS.posX, displayDTOS.posY);
                Logger.d(TAG, "showLicenseNum");
            }
            if (displayDTOS == null && licenseNumShowing) {
                licenseNumShowing = false;
                waterMarkView.hideLicenseNum();
                Logger.d(TAG, "hideLicenseNum");
            }
        }
    }

    /**
     * 寻找当前水印显示的displayDTOS位置
     *
     * @param currentPosition
     */
    public static DisplayDTOS findDtoAtPosition(DisplayDTOS[] displayDTOSes, int currentPosition) {
        // A null array or a position that no area covers returns null. Ends are inclusive. If
        // several timed areas match, the last one in the array wins. For example, with {0, 3000}
        // and {2000, 5000}, position 2500 returns the second area.
        DisplayDTOS displayDTOS = null;
        if (displayDTOSes != null) {
            for (int i = 0; i < displayDTOSes.length; i++) {
                int start = displayDTOSes[i].start;
                // Once its start is reached, an area with duration 0 is returned at once, before
                // any later area is examined. For example, {start 1000, duration 0} matches from
                // 1000 onward, but not at 500.
                if(currentPosition >= start && displayDTOSes[i].duration==0) //没有duration则一直显示到结束
                    return displayDTOSes[i];

                int end = displayDTOSes[i].start + displayDTOSes[i].duration;  //播放起始点+显示时间长度为截至时间点
                if (currentPosition >= start && currentPosition <= end)
                    displayDTOS = displayDTOSes[i];
            }
        }
        return displayDTOS;
    }

}
