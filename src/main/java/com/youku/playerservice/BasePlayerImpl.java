/*
 * Drives one playback session on top of a BaseMediaPlayer: it fetches video info, configures the
 * native player, and starts, pauses, seeks, stops and releases it, while fanning media-player
 * callbacks out to registered listeners. A play begins in playVideo, which stops any current play.
 * It then either uses pre-cached info at once or runs a VideoInfoRequest whose callback lands in
 * onGetVideoInfoSuccess or onGetVideoInfoFailed; success loads native config and ends in start().
 * The integer currentState gates commands and callbacks, and targetState holds the state that
 * onEndLoading returns to. Start, seek, error, loading, completion, request and video-info
 * handling run through copies of registered interceptor lists, each with a built-in step appended
 * last.
 */
package com.youku.playerservice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.player.util.OrangeNamespaceConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasePlayerImpl
  implements PlayEventListener, PlayStatisticListener, Player
{
  /**
   * Used only as a log tag, in the mute-restore logs of stop and release and in the bucket-hit
   * logs of loadPlaybackConfig.
   */
  public static String simpleClassName = BasePlayerImpl.class.getSimpleName();
  /**
   * Last speed accepted by setPlaySpeed; it stays 0.0 until one is accepted, and
   * onQualityChangeSuccess reapplies it only when it is nonzero.
   */
  public double playSpeed;
  /**
   * Single optional receivers for screenshot and combine callbacks; each forwarding method
   * silently drops the call while its field is null.
   */
  public OnScreenShotFinishListener screenShotListener;
  public OnCombineVideoListener combineListener;
  /**
   * playVideo copies this into the lang of any request that arrives without one.
   */
  public String defaultSessionId;
  /**
   * Optional; when it is null, or its create() returns null, createVideoInfoRequest falls back to
   * UpsVideoInfoRequest.
   */
  public VideoInfoRequest.Factory videoInfoRequestFactory;
  /**
   * The request issued for the current play; playVideoInternal cancels it before creating the next
   * one.
   */
  public VideoInfoRequest videoInfoRequest;
  public PlayVideoInfo playVideoInfo;
  /**
   * Set by the built-in seek step and cleared by onSeekComplete, onRealVideoStart, stop and
   * release; while it is set, onCurrentPositionUpdate drops every update.
   */
  public boolean isSeeking;
  public PlayTimeTrack playTimeTrack;
  /**
   * Reset to false at the start of each play and set only by onRealVideoStart.
   */
  public boolean hasRealVideoStarted;
  /**
   * 0 until stop or release runs during state 8: they store 1 when a seek was pending then and 2
   * when none was, and leave the value unchanged in any other state.
   */
  public int pendingResumeState = 0;
  public List<PlayEventListener> eventListeners = new ArrayList<>();
  public List<PlayStatisticListener> statisticListeners = new ArrayList<>();
  public SdkVideoInfo videoInfo = new SdkVideoInfo();
  public Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Interceptor lists filled by the add...Interceptor methods; a chain run copies its list and
   * appends the built-in step, so an interceptor added while a chain is running only takes part in
   * later runs.
   */
  public List<Interceptor<Void>> videoInfoInterceptors = new ArrayList<>();
  public List<Interceptor<Integer>> seekInterceptors = new ArrayList<>();
  public List<Interceptor<ErrorParam>> errorInterceptors = new ArrayList<>();
  public List<Interceptor<ErrorParam>> networkErrorInterceptors = new ArrayList<>();
  public List<Interceptor<Void>> startInterceptors = new ArrayList<>();
  public List<Interceptor<Void>> loadingInterceptors = new ArrayList<>();
  public List<Interceptor<Integer>> integerInterceptors = new ArrayList<>();
  public List<Interceptor<PlayVideoInfo>> requestInterceptors = new ArrayList<>();
  public List<Interceptor<Void>> completionInterceptors = new ArrayList<>();
  /**
   * currentState is what the player is doing now and targetState the state to fall back to:
   * onStartLoading moves currentState to 8 without touching targetState, and onEndLoading copies
   * targetState back. Both are 0 before the first play.
   */
  public int currentState = 0;
  public int targetState = 0;
  /**
   * Native options keyed by integer, filled by loadPlaybackConfig and passed whole to the media
   * player. The map lives as long as this object, so a key written for one play keeps its value
   * until a later play overwrites it.
   */
  public Map<Integer, String> nativeConfig = new ConcurrentHashMap<>();
  public Context context;
  public PlayerConfig playerConfig;
  public BaseMediaPlayer mediaPlayer;
  
  /**
   * Wires the media player before any call can reach it: the same PlayTimeTrack instance is given
   * to the media player so both record into one set of timings, the profile is initialised, every
   * callback is registered, and the data source processor and player option are set last.
   */
  public BasePlayerImpl(Context context, PlayerConfig playerConfig)
  {
    this.context = context;
    this.playerConfig = playerConfig;
    this.mediaPlayer = new BaseMediaPlayer();
    this.mediaPlayer.setPlayerConfig(this.playerConfig);
    this.playTimeTrack = new PlayTimeTrack();
    this.mediaPlayer.playTimeTrack = this.playTimeTrack;
    Profile.initProfile("YoukuNativePlayer", playerConfig.getProfileParam(), context);
    registerListeners();
    this.mediaPlayer.setDataSourceProcessor(new DefaultDataSourceProcessor());
    this.mediaPlayer.setPlayerOption(playerConfig.getPlayerOption());
  }
  
  /**
   * Registers this object for nearly every media-player callback, so each arrives at one of the
   * on... methods below and is fanned out from there. No-track loading events and per-minute
   * network figures go through small adapters instead of through this object directly.
   */
  private void registerListeners()
  {
    this.mediaPlayer.setBufferingUpdateListener(this);
    this.mediaPlayer.setCompletionListener(this);
    this.mediaPlayer.setRealVideoCompletionListener(this);
    this.mediaPlayer.setErrorListener(this);
    this.mediaPlayer.setPreparedListener(this);
    this.mediaPlayer.setSeekCompleteListener(this);
    this.mediaPlayer.setVideoSizeChangedListener(this);
    this.mediaPlayer.setCurrentPositionListener(this);
    this.mediaPlayer.setScreenShotFinishListener(this);
    this.mediaPlayer.setCombineVideoListener(this);
    this.mediaPlayer.setAdPlayListener(this);
    this.mediaPlayer.setPostAdPlayListener(this);
    this.mediaPlayer.setAdCountListener(this);
    this.mediaPlayer.setMidAdPlayListener(this);
    this.mediaPlayer.setRealVideoStartListener(this);
    this.mediaPlayer.setLoadingStatusListener(this);
    this.mediaPlayer.setLoadingStatusListenerNoTrack(new OnLoadingStatusListenerNoTrack()
    {
      public final void onEndLoading()
      {
        BasePlayerImpl.this.onNoTrackEndLoading();
      }
      
      public final void onStartLoading()
      {
        BasePlayerImpl.this.onNoTrackStartLoading();
      }
    });
    this.mediaPlayer.setTimeoutListener(this);
    this.mediaPlayer.setInfoListener(this);
    this.mediaPlayer.setNetworkSpeedListener(this);
    this.mediaPlayer.setNetworkSpeedPerMinuteListener(new OnNetworkSpeedPerMinute()
    {
      // Per-minute network figures reach only the statistics listeners, re-sent as onInfo calls
      // with codes 60001, 60002 and 2300 and zeros or null for the unused arguments; they skip
      // this class's own onInfo, so they are neither logged nor shown to the event listeners.
      public final void onNetWorkIncome(int paramAnonymousInt)
      {
        Iterator localIterator = BasePlayerImpl.this.statisticListeners.iterator();
        while (localIterator.hasNext()) {
          ((PlayStatisticListener)localIterator.next()).onInfo(60001, paramAnonymousInt, 0, null, 0L);
        }
      }
      
      public final void onNetWorkSpeed(Object paramAnonymousObject)
      {
        Iterator localIterator = BasePlayerImpl.this.statisticListeners.iterator();
        while (localIterator.hasNext()) {
          ((PlayStatisticListener)localIterator.next()).onInfo(60002, 0, 0, paramAnonymousObject, 0L);
        }
      }
      
      public final void onSpeedUpdate(int paramAnonymousInt)
      {
        Iterator localIterator = BasePlayerImpl.this.statisticListeners.iterator();
        while (localIterator.hasNext()) {
          ((PlayStatisticListener)localIterator.next()).onInfo(2300, paramAnonymousInt, 0, null, 0L);
        }
      }
    });
    this.mediaPlayer.setPlayHeartListener(this);
    this.mediaPlayer.setVideoIndexUpdateListener(this);
    this.mediaPlayer.setVideoRealIpUpdateListener(this);
    this.mediaPlayer.setConnectDelayListener(this);
    this.mediaPlayer.setQualityChangeListener(this);
    this.mediaPlayer.setHttp302DelayListener(this);
    this.mediaPlayer.setIsInitialListener(this);
    this.mediaPlayer.setDropVideoFramesListener(this);
    this.mediaPlayer.setNetworkErrorListener(this);
    this.mediaPlayer.setPreLoadPlayListener(this);
    this.mediaPlayer.setVideoCurrentIndexUpdateListener(this);
    this.mediaPlayer.setCdnSwitchListener(this);
    this.mediaPlayer.setCpuUsageListener(this);
    this.mediaPlayer.setSliceUpdateListener(this);
    this.mediaPlayer.setSubtitleListener(this);
  }
  
  /**
   * The factory gets the first chance; a missing factory or a null result both lead to a new
   * UpsVideoInfoRequest built from this object's context, config and shared PlayTimeTrack.
   */
  private VideoInfoRequest createVideoInfoRequest()
  {
    VideoInfoRequest.Factory localFactory = this.videoInfoRequestFactory;
    if (localFactory != null)
    {
      VideoInfoRequest localVideoInfoRequest = localFactory.create();
      if (localVideoInfoRequest != null) {
        return localVideoInfoRequest;
      }
    }
    return new UpsVideoInfoRequest(this.context, this.playerConfig, this.playTimeTrack);
  }
  
  /**
   * Runs the start interceptors, then the built-in start step, which decides from currentState
   * whether to resume, to begin preparing, or to refuse.
   */
  private void startInternal()
  {
    Logger.d(LogTag.TAG_PLAYER, "startInternal");
    ArrayList<Interceptor<Void>> localArrayList = new ArrayList<>(this.startInterceptors);
    localArrayList.add(new Interceptor<Void>()
    {
      @Override
      public final void intercept(Chain<Void> paramAnonymousChain)
      {
        Logger.d(LogTag.TAG_PLAYER, "start");
        TLogUtil.logPlayFlow("start");
        // From state 9, which only pauseInternal sets, start is a resume: both states become 6,
        // listeners get onStart, then the media player's start is called.
        if (BasePlayerImpl.this.currentState == 9)
        {
          BasePlayerImpl.this.currentState = 6;
          BasePlayerImpl.this.targetState = 6;
          BasePlayerImpl.this.onStart();
          BasePlayerImpl.this.mediaPlayer.start();
          return;
        }
        // From state 2 (set once video info arrives), 10 (set by release) or 11 (set by stop) both
        // states become 4 and listeners get onPreparing before the media player's start. Any other
        // state is only logged, so a second start while already preparing or playing does nothing.
        if ((BasePlayerImpl.this.currentState != 2) && (BasePlayerImpl.this.currentState != 10) && (BasePlayerImpl.this.currentState != 11))
        {
          Logger.e(LogTag.TAG_PLAYER, "start in wrong state, mCurrentState=" + BasePlayerImpl.this.currentState + " mTargetState=" + BasePlayerImpl.this.targetState);
          return;
        }
        BasePlayerImpl.this.currentState = 4;
        BasePlayerImpl.this.targetState = 4;
        BasePlayerImpl.this.onPreparing();
        BasePlayerImpl.this.mediaPlayer.start();
      }
    });
    new RealInterceptionChain<>(localArrayList).proceed();
  }
  
  /**
   * Pauses only from states 4 through 9; in 0, 1, 2, 3, 10 and 11 it just logs. State 4 is logged
   * as still preparing but is paused all the same. Pausing sets both states to 9, which
   * startInternal treats as a resume.
   */
  private void pauseInternal()
  {
    Logger.d(LogTag.TAG_PLAYER, "pause");
    TLogUtil.logPlayFlow("pause");
    int state = this.currentState;
    if ((state != 10) && (state != 11) && (state != 0) && (state != 1) && (state != 3) && (state != 2))
    {
      if (state == 4) {
        Logger.e(LogTag.TAG_PLAYER, "pauseInternal, is in preparing");
      }
      this.currentState = 9;
      this.targetState = 9;
      onPause();
      this.mediaPlayer.pause();
      return;
    }
    Logger.e(LogTag.TAG_PLAYER, "pause in wrong state, mCurrentState=" + this.currentState);
  }
  
  /**
   * Mirrors stop but ends in state 10 and calls release. In state 10 or 0 it only clears
   * isSeeking; a player already stopped in state 11 is still released, with onStop sent again.
   */
  private void releaseInternal()
  {
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, mCurrentState=" + this.currentState);
    TLogUtil.logPlayFlow("release");
    // Captures whether state 8 was interrupted mid-seek (1) or not (2) before isSeeking is cleared
    // below; getPendingResumeState exposes the result.
    if (this.currentState == 8)
    {
      if (this.isSeeking) {
        this.pendingResumeState = 1;
      } else {
        this.pendingResumeState = 2;
      }
    }
    this.isSeeking = false;
    if ((this.currentState != 10) && (this.currentState != 0))
    {
      onStop();
      // With the volume at 0 outside states 5 and 7, which the ad-start callbacks set, release is
      // followed by setVoice(1) so the next play does not start muted; otherwise release alone
      // runs.
      if ((this.mediaPlayer.getVoice() == 0) && (this.currentState != 7) && (this.currentState != 5))
      {
        this.currentState = 10;
        this.targetState = 10;
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, really call release");
        this.mediaPlayer.release();
        Logger.d(simpleClassName, "静音状态，release操作要恢复不静音");
        this.mediaPlayer.setVoice(1);
      }
      else
      {
        this.currentState = 10;
        this.targetState = 10;
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, really call release");
        this.mediaPlayer.release();
      }
    }
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal finished");
  }
  
  /**
   * Marks the play position as the full duration, then runs the completion chain, whose built-in
   * step stops the player and notifies listeners.
   */
  private void handleVideoEnd()
  {
    SdkVideoInfo localSdkVideoInfo = this.videoInfo;
    localSdkVideoInfo.setPlayStartTime(localSdkVideoInfo.getDurationMs());
    onCompletion(null);
  }
  
  private boolean isPanoramaVideo()
  {
    if (this.videoInfo != null) {
      return this.videoInfo.isPanoramaFlag();
    }
    return false;
  }
  
  /**
   * Panoramic videos take their quality index range from the video info; all others use the fixed
   * pair 0 and 1. Both values feed switchPlayerMode, end index first.
   */
  private int getQualityStartIndex()
  {
    if (isPanoramaVideo()) {
      return getVideoInfo().getQualityStartIndex();
    }
    return 0;
  }
  
  private int getQualityEndIndex()
  {
    if (isPanoramaVideo()) {
      return getVideoInfo().getQualityEndIndex();
    }
    return 1;
  }
  
  /**
   * Builds the native option map for the current play and passes it to the media player. Called
   * from onGetVideoInfoSuccess after listeners have seen the new info.
   */
  private void loadPlaybackConfig()
  {
    if (shouldSkipPlaybackConfig()) {
      return;
    }
    // Only for local plays with a pre-roll ad whose info is not yet ready: three timeout values
    // are read from config, each defaulting to "1", and stored under keys 1, 2 and 3. For other
    // plays those keys keep whatever an earlier play left in the map.
    if ((getPlayVideoInfo() != null) && (this.videoInfo.isLocalPlay()))
    {
      SdkVideoInfo localSdkVideoInfo = this.videoInfo;
      if ((localSdkVideoInfo != null) && (localSdkVideoInfo.hasPreAd()) && (!this.videoInfo.isReady()))
      {
        String keyTimeout = OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(this.videoInfo.isAutoPlayEnabled()), "key_timeout_local_ad", "1");
        String cdnTimeout = OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(this.videoInfo.isAutoPlayEnabled()), "cdn_timeout_local_ad", "1");
        String cdnReadTimeout = OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(this.videoInfo.isAutoPlayEnabled()), "cdn_read_timeout_local_ad", "1");
        this.nativeConfig.put(1, keyTimeout);
        this.nativeConfig.put(2, cdnTimeout);
        this.nativeConfig.put(3, cdnReadTimeout);
        Logger.d(LogTag.TAG_PLAYER, "local cached pre_ad key_timeout" + keyTimeout + "  cdn_timeout--" + cdnTimeout + "cdn_read_timeout" + cdnReadTimeout);
      }
    }
    // A NullPointerException from VpmProxy.prepare is printed and swallowed so the rest of the map
    // is still built.
    try
    {
      VpmProxy.prepare();
    }
    catch (NullPointerException localNullPointerException)
    {
      localNullPointerException.printStackTrace();
    }
    // Key 62 is reset to "0" on each run that gets past the lock check.
    this.nativeConfig.put(62, "0");
    if (this.context != null)
    {
      // Bucket selection: a list under enabled_user_buckets_v2 that parses fully is matched by
      // isInBuckets; if the key is absent or any entry fails to parse, the percentage under
      // enabled_user_buckets is used instead. Key 63 gets "1" or "0"; with a null context it keeps
      // its previous value.
      int[] buckets = parseIntArray(OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(this.videoInfo.isAutoPlayEnabled()), "enabled_user_buckets_v2", null));
      String hit;
      if (buckets != null)
      {
        hit = isInBuckets(UtProxy.getInstance().getUtdid(), buckets);
        Logger.d(simpleClassName, "hitAdaptiveSpeedV2:" + hit);
      }
      else
      {
        String percentConfig = OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(this.videoInfo.isAutoPlayEnabled()), "enabled_user_buckets", "0");
        int percent = 0;
        // A non-numeric percentage falls back to 0, which isInPercentBucket always turns into "0".
        try
        {
          percent = Integer.parseInt(percentConfig);
        }
        catch (NumberFormatException localNumberFormatException)
        {
          localNumberFormatException.printStackTrace();
        }
        hit = isInPercentBucket(UtProxy.getInstance().getUtdid(), percent);
        Logger.d(simpleClassName, "hitAdaptiveSpeed:" + hit);
      }
      this.nativeConfig.put(63, hit);
    }
    // Key 91 comes from the player config extras, "0" when unset; the whole map then goes to the
    // media player in one call.
    this.nativeConfig.put(91, getPlayerConfig().getExtras().getString("ENABLE_REPORT_BUFFERSET", "0"));
    this.mediaPlayer.setNativeConfig(this.nativeConfig);
  }
  
  /**
   * Once the media player reports its playback config as locked, loadPlaybackConfig writes nothing
   * and does not pass even the map it already holds.
   */
  private boolean shouldSkipPlaybackConfig()
  {
    return this.mediaPlayer.isPlaybackConfigLocked();
  }
  
  /**
   * States 5 to 9; unlike isPlaying it includes the paused state 9 and excludes the preparing
   * state 4. Gates the bitrate and frame-rate queries.
   */
  private boolean isInPlayingState()
  {
    int state = this.currentState;
    return (state == 6) || (state == 8) || (state == 9) || (state == 5) || (state == 7);
  }
  
  // Bucket from the 4th-last character of the id, compared to the configured bucket list
  public static String isInBuckets(String utdid, int[] buckets)
  {
    // indexOf returns -1 for a character outside the alphabet, and -1 % 10 is -1 in Java, so such
    // ids match no bucket unless -1 is listed. Example: a 4th-last character 'M' has index 12,
    // giving bucket 2. The id must be non-null and at least four characters long.
    int bucket = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+".indexOf(utdid.charAt(utdid.length() - 4)) % 10;
    if (buckets != null)
    {
      for (int k : buckets) {
        if (bucket == k) {
          return "1";
        }
      }
    }
    return "0";
  }
  
  // Hits when the 4th-last character of the id falls within the given percentage of the 64-char alphabet
  public static String isInPercentBucket(String utdid, int percent)
  {
    // Integer division: percent 10 gives limit 6, so indexes 0 to 5 ('A' to 'F') hit; percent 1
    // gives 0, which never hits; 100 gives 64 and covers the whole alphabet. Null ids, ids of four
    // or fewer characters and characters outside the alphabet all miss.
    int limit = percent * 64 / 100;
    if ((utdid != null) && (utdid.length() > 4) && (limit > 0))
    {
      int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+".indexOf(utdid.charAt(utdid.length() - 4));
      if ((index >= 0) && (index < limit)) {
        return "1";
      }
    }
    return "0";
  }
  
  /**
   * Parses a comma-separated integer list; null input, or any entry that fails to parse, gives
   * null for the whole result. Example: "1,3,5" gives {1,3,5}, "1, 3" gives null because " 3" has
   * a space, and "" gives null because it splits into one empty string.
   */
  public static int[] parseIntArray(String paramString)
  {
    int[] arrayOfInt = null;
    if (paramString != null)
    {
      try
      {
        String[] arrayOfString = paramString.split(",");
        int[] arrayOfInt2 = new int[arrayOfString.length];
        for (int i = 0; i < arrayOfString.length; i++) {
          arrayOfInt2[i] = Integer.parseInt(arrayOfString[i]);
        }
        arrayOfInt = arrayOfInt2;
      }
      catch (NumberFormatException localNumberFormatException) {}
    }
    return arrayOfInt;
  }
  
  /**
   * Runs the request interceptors with the PlayVideoInfo as the chain's value; the built-in step
   * then sends the playVideoInfo passed in here, not a value read from the chain. Its callback
   * routes to onGetVideoInfoSuccess or onGetVideoInfoFailed, both of which drop results that
   * arrive in state 10 or 11.
   */
  private void requestVideoInfo(final VideoInfoRequest request, final PlayVideoInfo playVideoInfo)
  {
    ArrayList<Interceptor<PlayVideoInfo>> localArrayList = new ArrayList<>(this.requestInterceptors);
    localArrayList.add(new Interceptor<PlayVideoInfo>()
    {
      @Override
      public final void intercept(Chain<PlayVideoInfo> paramAnonymousChain)
      {
        request.requestVideoInfo(playVideoInfo, new VideoInfoRequest.Callback()
        {
          @Override
          public final void onSuccess(SdkVideoInfo videoInfo)
          {
            BasePlayerImpl.this.onGetVideoInfoSuccess(videoInfo);
          }
          
          @Override
          public final void onFailure(VideoRequestError error)
          {
            BasePlayerImpl.this.onGetVideoInfoFailed(error);
          }
        });
      }
    });
    new RealInterceptionChain<>(localArrayList, 0, playVideoInfo).proceed();
  }
  
  /**
   * Starts a new play in state 1: clears the real-video flag, stores the request, cancels the
   * previous request if there is one, and tells the event listeners a new request has begun.
   */
  private void playVideoInternal(PlayVideoInfo paramPlayVideoInfo)
  {
    Logger.d(LogTag.TAG_PLAYER, "playVideoInternal, vid=" + paramPlayVideoInfo.videoId);
    TLogUtil.logPlayFlow("playVideo:" + paramPlayVideoInfo.videoId);
    TimeTrace.start();
    this.currentState = 1;
    this.targetState = 1;
    this.hasRealVideoStarted = false;
    this.playVideoInfo = paramPlayVideoInfo;
    VideoInfoRequest localVideoInfoRequest = this.videoInfoRequest;
    if (localVideoInfoRequest != null) {
      localVideoInfoRequest.cancel();
    }
    TimeTrace.mark("ADControlRelease");
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((OnPlayRequestEvent)localIterator.next()).onNewRequest();
    }
    TimeTrace.mark("VideoInfoGettingDone");
    // Pre-cached plays skip the network: the info is built from the cached ups info or, failing
    // that, the play URL, filled from the request, and handed to onGetVideoInfoSuccess on the
    // calling thread. If neither is present, the previous videoInfo object is updated instead.
    // Request start and end are marked back to back.
    if (paramPlayVideoInfo.isUpsPreCached())
    {
      Logger.d(LogTag.TAG_PLAYER, "StartPlayTrack ups预缓存起播");
      if (paramPlayVideoInfo.getUpsInfo() != null)
      {
        this.videoInfo = new SdkVideoInfo(paramPlayVideoInfo.getUpsInfo(), paramPlayVideoInfo.cacheSource);
        this.videoInfo.upsParams.ckey = paramPlayVideoInfo.getCkey();
        this.videoInfo.upsParams.psid = paramPlayVideoInfo.getPsid();
        this.videoInfo.setRequestQuality(paramPlayVideoInfo.getQuality());
        this.videoInfo.setClientInfo(paramPlayVideoInfo.getClientInfo());
      }
      else if (paramPlayVideoInfo.getPlayUrl() != null)
      {
        this.videoInfo = new SdkVideoInfo(paramPlayVideoInfo.getPlayUrl(), paramPlayVideoInfo.getPlayUrlType(), paramPlayVideoInfo.getPlayUrlExtra());
        this.videoInfo.setRequestQuality(paramPlayVideoInfo.getQuality());
      }
      // A negative start position is ignored, keeping the start time the info already holds.
      if (paramPlayVideoInfo.getStartPosition() >= 0) {
        this.videoInfo.setPlayStartTime((int) paramPlayVideoInfo.getStartPosition());
      }
      this.videoInfo.setPlayVideoInfo(paramPlayVideoInfo);
      this.videoInfo.setSource(paramPlayVideoInfo.getSource());
      this.videoInfo.setTitle(paramPlayVideoInfo.getTitle());
      this.videoInfo.setPlayParams(paramPlayVideoInfo.getPlayParams());
      // A source type of 4 marks the play as cached.
      this.videoInfo.setCachedPlay(paramPlayVideoInfo.getSourceType() == 4);
      this.videoInfo.setExtraParams(paramPlayVideoInfo.extraParams);
      PlayTimeTrack localPlayTimeTrack = this.playTimeTrack;
      if (localPlayTimeTrack != null)
      {
        localPlayTimeTrack.onStartReqUps();
        this.playTimeTrack.onEndReqUps();
      }
      onGetVideoInfoSuccess(this.videoInfo);
      return;
    }
    // Otherwise a fresh request is created, through the factory when one is set, and its result
    // comes back through the callback set up in requestVideoInfo.
    this.videoInfoRequest = createVideoInfoRequest();
    TimeTrace.mark("startRequest");
    PlayTimeTrack localPlayTimeTrack = this.playTimeTrack;
    if (localPlayTimeTrack != null) {
      localPlayTimeTrack.onRequestVideo();
    }
    requestVideoInfo(this.videoInfoRequest, paramPlayVideoInfo);
    Logger.d("LogTag.TAG_PLAYER + [" + this.hashCode() + "]", "playVideoInternal, finished");
  }
  
  /**
   * States 0, 1 and 3 are only logged; the seek still goes on through the interceptor chain.
   */
  private void seekToInternal(final int msec)
  {
    Logger.d(LogTag.TAG_PLAYER, "seekTo " + msec);
    TLogUtil.logPlayFlow("seekTo " + msec);
    int state = this.currentState;
    if ((state == 0) || (state == 1) || (state == 3)) {
      Logger.e(LogTag.TAG_PLAYER, "seekTo in wrong state, mCurrentState=" + this.currentState);
    }
    ArrayList<Interceptor<Integer>> localArrayList = new ArrayList<>(this.seekInterceptors);
    localArrayList.add(new Interceptor<Integer>()
    {
      @Override
      public final void intercept(Chain<Integer> paramAnonymousChain)
      {
        // Seeking to or past the duration ends the main video: the start time becomes the
        // duration, then a post-roll plays if the info has one and quality is not 9, otherwise
        // completion runs. Example: with duration 120000, msec 125000 takes this path and msec
        // 60000 seeks normally.
        if (BasePlayerImpl.this.getVideoInfo() != null)
        {
          if (msec >= BasePlayerImpl.this.getVideoInfo().getDurationMs())
          {
            BasePlayerImpl.this.getVideoInfo().setPlayStartTime(BasePlayerImpl.this.getVideoInfo().getDurationMs());
            if ((BasePlayerImpl.this.getVideoInfo().hasAfterVideo()) && (BasePlayerImpl.this.videoInfo.getCurrentQuality() != 9))
            {
              BasePlayerImpl.this.mediaPlayer.playPostAD();
              return;
            }
            BasePlayerImpl.this.onCompletion(null);
            return;
          }
          BasePlayerImpl.this.getVideoInfo().setPlayStartTime(msec);
          // isSeeking now blocks position updates until onSeekComplete or onRealVideoStart clears
          // it. In state 9, 10 or 11, start() runs before seekTo, resuming from 9 or preparing
          // again from 10 and 11.
          BasePlayerImpl.this.isSeeking = true;
          if ((BasePlayerImpl.this.currentState == 9) || (BasePlayerImpl.this.currentState == 10) || (BasePlayerImpl.this.currentState == 11)) {
            BasePlayerImpl.this.start();
          }
          BasePlayerImpl.this.onSeeking();
          BasePlayerImpl.this.mediaPlayer.seekTo(msec);
          return;
        }
        Logger.e(LogTag.TAG_PLAYER, "videoInfo is null!");
      }
    });
    new RealInterceptionChain<>(localArrayList, 0, Integer.valueOf(msec)).proceed();
  }
  
  @Override
  public final PlayerConfig getPlayerConfig()
  {
    return this.playerConfig;
  }
  
  @Override
  public final int getPendingResumeState()
  {
    return this.pendingResumeState;
  }
  
  /**
   * onStart, onPause, onStop and onSeeking only notify the event listeners; the state changes are
   * made by the methods that call them.
   */
  @Override
  public final void onStart()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onStart();
    }
  }
  
  /**
   * Stores the speed and passes it to the media player. A request for 1.0 while playSpeed is still
   * 0.0 is skipped, so onQualityChangeSuccess goes on applying no speed.
   */
  @Override
  public final void setPlaySpeed(double speed)
  {
    Logger.d(LogTag.TAG_PLAYER, "setPlaySpeed:" + speed);
    TLogUtil.logPlayFlow("setPlaySpeed:" + speed);
    if ((this.playSpeed == 0.0D) && (speed == 1.0D)) {
      return;
    }
    this.playSpeed = speed;
    this.mediaPlayer.setPlaySpeed(speed);
  }
  
  @Override
  public final void seekTo(int msec)
  {
    seekToInternal(msec);
  }
  
  @Override
  public final void onPlayInfo(int paramInt1, int paramInt2, int paramInt3, Object paramObject) {}
  
  @Override
  public final void setTextureView(TextureView textureView)
  {
    // The media player itself handles surface texture events. textureView must not be null.
    textureView.setSurfaceTextureListener(this.mediaPlayer);
    this.mediaPlayer.setTextureView(textureView);
  }
  
  @Override
  public final void addVideoInfoInterceptor(Interceptor<Void> interceptor)
  {
    this.videoInfoInterceptors.add(interceptor);
  }
  
  @Override
  public final void addPlayEventListener(PlayEventListener listener)
  {
    this.eventListeners.add(listener);
  }
  
  @Override
  public final void addPlayStatisticListener(PlayStatisticListener listener)
  {
    this.statisticListeners.add(listener);
  }
  
  /**
   * Throws IllegalArgumentException for a null request or an empty videoId. A missing lang is
   * filled from defaultSessionId, and stop runs before the new play so that, when something was
   * playing, listeners get onStop for it before onNewRequest.
   */
  @Override
  public final void playVideo(PlayVideoInfo paramPlayVideoInfo)
  {
    if ((paramPlayVideoInfo == null) || (TextUtils.isEmpty(paramPlayVideoInfo.videoId))) {
      throw new IllegalArgumentException("Invalid playVideoInfo");
    }
    if (TextUtils.isEmpty(paramPlayVideoInfo.lang)) {
      paramPlayVideoInfo.setLang(this.defaultSessionId);
    }
    Logger.d(LogTag.TAG_PLAYER, "playVideo, call stop first");
    stop();
    Logger.d(LogTag.TAG_PLAYER, "playVideo, call stop finished");
    playVideoInternal(paramPlayVideoInfo);
  }
  
  /**
   * Synchronized like stop, release and onGetVideoInfoFailed. Results that arrive in state 10 or
   * 11 are dropped. Otherwise the info reaches the media player before its playback config is
   * applied, currentState becomes 2, listeners are told, native config is loaded, and the
   * video-info interceptors end with start(), which moves 2 to 4.
   */
  @Override
  public final synchronized void onGetVideoInfoSuccess(SdkVideoInfo videoInfo)
  {
    Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功");
    TLogUtil.logPlayFlow("播放信息获取成功");
    TimeTrace.mark("RequestDone");
    if ((this.currentState == 11) || (this.currentState == 10))
    {
      Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功但播放器已被停止！");
      return;
    }
    this.videoInfo = videoInfo;
    this.mediaPlayer.setVideoInfo(videoInfo);
    // Reads this.playVideoInfo, so a play must have been started through playVideoInternal before
    // this runs.
    this.mediaPlayer.applyPlaybackConfig(videoInfo.isAutoPlayEnabled(), videoInfo.isAnyDrm(), videoInfo.isPanoramaFlag(), this.playVideoInfo.getPlayerType());
    this.currentState = 2;
    if (this.playTimeTrack != null) {
      this.playTimeTrack.onBeforeVideoInfoGetted();
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext())
    {
      ((PlayEventListener)localIterator.next()).onGetVideoInfoSuccess(videoInfo);
    }
    loadPlaybackConfig();
    Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功+1");
    TimeTrace.mark("VideoInfoGettedDone");
    ArrayList<Interceptor<Void>> localArrayList = new ArrayList<>(this.videoInfoInterceptors);
    localArrayList.add(new Interceptor<Void>()
    {
      @Override
      public final void intercept(Chain<Void> paramAnonymousChain)
      {
        Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功+2");
        if (BasePlayerImpl.this.playTimeTrack != null) {
          BasePlayerImpl.this.playTimeTrack.onVideoInfoGettedDone();
        }
        TimeTrace.mark("prepareAndStartPlayVideo");
        BasePlayerImpl.this.start();
      }
    });
    new RealInterceptionChain<>(localArrayList).proceed();
  }
  
  /**
   * Also dropped in state 10 or 11. When the error carries a video info it replaces the current
   * one, so listeners can read it; both states become 3, a state that start and pause refuse.
   */
  @Override
  public final synchronized void onGetVideoInfoFailed(VideoRequestError error)
  {
    if ((this.currentState == 11) || (this.currentState == 10))
    {
      Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoFailed, 播放信息获取失败，二期播放器已被停止！");
      return;
    }
    if (error.getVideoInfo() != null) {
      this.videoInfo = error.getVideoInfo();
    }
    this.currentState = 3;
    this.targetState = 3;
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((OnPlayRequestEvent)localIterator.next()).onGetVideoInfoFailed(error);
    }
  }
  
  @Override
  public final void onPause()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onPause();
    }
  }
  
  @Override
  public final void setVoice(int voice)
  {
    this.mediaPlayer.setVoice(voice);
  }
  
  @Override
  public final void addStartInterceptor(Interceptor<Void> interceptor)
  {
    this.startInterceptors.add(interceptor);
  }
  
  /**
   * Inserted at index 0, so this listener receives each event before any listener added earlier.
   */
  @Override
  public final void addPlayEventListenerFirst(PlayEventListener listener)
  {
    this.eventListeners.add(0, listener);
  }
  
  @Override
  public final void onStop()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onStop();
    }
  }
  
  @Override
  public final void setVideoOrientation(int orientation)
  {
    BaseMediaPlayer localBaseMediaPlayer = this.mediaPlayer;
    if (localBaseMediaPlayer != null) {
      localBaseMediaPlayer.setVideoOrientation(orientation);
    }
  }
  
  @Override
  public final void addLoadingInterceptor(Interceptor<Void> interceptor)
  {
    this.loadingInterceptors.add(interceptor);
  }
  
  @Override
  public final void start()
  {
    Logger.d(LogTag.TAG_PLAYER, "start");
    startInternal();
  }
  
  @Override
  public final void pause()
  {
    pauseInternal();
  }
  
  /**
   * Like releaseInternal but ends in state 11 and calls the media player's stop. In state 11, 10
   * or 0 it only updates pendingResumeState and clears isSeeking, without sending onStop.
   */
  @Override
  public final synchronized void stop()
  {
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop, mCurrentState=" + this.currentState);
    TLogUtil.logPlayFlow("stop");
    if (this.currentState == 8)
    {
      if (this.isSeeking) {
        this.pendingResumeState = 1;
      } else {
        this.pendingResumeState = 2;
      }
    }
    this.isSeeking = false;
    if ((this.currentState != 11) && (this.currentState != 10) && (this.currentState != 0))
    {
      onStop();
      // Stopping with the volume at 0 outside states 5 and 7 sets the voice back to 1 after the
      // stop, so the next play is not muted; otherwise only stop is called.
      if ((this.mediaPlayer.getVoice() == 0) && (this.currentState != 7) && (this.currentState != 5))
      {
        this.currentState = 11;
        this.targetState = 11;
        this.mediaPlayer.stop();
        Logger.d(simpleClassName + "-ReleaseCall", "正片播放时为静音状态，stop操作要恢复不静音");
        Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, stop, really call stop");
        this.mediaPlayer.setVoice(1);
      }
      else
      {
        this.currentState = 11;
        this.targetState = 11;
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop, really call stop");
        this.mediaPlayer.stop();
      }
    }
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop finished");
  }
  
  @Override
  public final synchronized void release()
  {
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, release");
    releaseInternal();
    Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, release finished");
  }
  
  /**
   * Returns the larger of the info's duration and the player's. Example: info 120000 and player
   * 118500 gives 120000; info 90000 and player 95000 gives 95000.
   */
  @Override
  public final int getDuration()
  {
    if (this.videoInfo.getDurationMs() > this.mediaPlayer.getDuration()) {
      return this.videoInfo.getDurationMs();
    }
    return this.mediaPlayer.getDuration();
  }
  
  @Override
  public final int getCurrentPosition()
  {
    return this.mediaPlayer.getPlayerPosition();
  }
  
  /**
   * States 4 to 8 count as playing; 9 (paused), 10 (released) and 11 (stopped) do not.
   */
  @Override
  public final boolean isPlaying()
  {
    if ((this.currentState == 4) || (this.currentState == 5) || (this.currentState == 6) || (this.currentState == 8) || (this.currentState == 7)) {
      return true;
    }
    return false;
  }
  
  @Override
  public final void onNewRequest() {}
  
  @Override
  public final void onSeeking()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onSeeking();
    }
  }
  
  /**
   * Notifies the event listeners, then empties both listener lists, so later callbacks reach no
   * one unless listeners are added again.
   */
  @Override
  public final void onDestroy()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onDestroy();
    }
    this.eventListeners.clear();
    this.statisticListeners.clear();
  }
  
  @Override
  public final SdkVideoInfo getVideoInfo()
  {
    return this.videoInfo;
  }
  
  @Override
  public final PlayVideoInfo getPlayVideoInfo()
  {
    return this.playVideoInfo;
  }
  
  /**
   * Delay, CDN, CPU, frame-drop, initial, preload, index and IP callbacks go only to
   * statisticListeners, so the event listeners never see them.
   */
  @Override
  public void onAd302Delay(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onAd302Delay(paramInt);
    }
  }
  
  @Override
  public void onAdConnectDelay(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onAdConnectDelay(paramInt);
    }
  }
  
  @Override
  public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((MediaPlayer.OnBufferingUpdateListener)localIterator.next()).onBufferingUpdate(paramMediaPlayer, paramInt);
    }
  }
  
  @Override
  public void onCdnSwitch()
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onCdnSwitch();
    }
  }
  
  /**
   * Combine and screenshot callbacks go to the single optional listener fields rather than to the
   * lists.
   */
  @Override
  public void onCombineError(int paramInt)
  {
    OnCombineVideoListener localListener = this.combineListener;
    if (localListener != null) {
      localListener.onCombineError(paramInt);
    }
  }
  
  @Override
  public void onCombineProgress(int paramInt)
  {
    OnCombineVideoListener localListener = this.combineListener;
    if (localListener != null) {
      localListener.onCombineProgress(paramInt);
    }
  }
  
  @Override
  public void onCombineVideoFinish()
  {
    OnCombineVideoListener localListener = this.combineListener;
    if (localListener != null) {
      localListener.onCombineVideoFinish();
    }
  }
  
  /**
   * Completion interceptors run first; the built-in step then stops the player before listeners
   * get onCompletion, so they observe state 11. handleVideoEnd and the seek-past-end path also
   * arrive here with a null player.
   */
  @Override
  public void onCompletion(final MediaPlayer paramMediaPlayer)
  {
    ArrayList<Interceptor<Void>> localArrayList = new ArrayList<>(this.completionInterceptors);
    localArrayList.add(new Interceptor<Void>()
    {
      @Override
      public final void intercept(Chain<Void> paramAnonymousChain)
      {
        Logger.d(LogTag.TAG_PLAYER, "onCompletion");
        TLogUtil.logPlayFlow("onCompletion");
        BasePlayerImpl.this.stop();
        Iterator localIterator = BasePlayerImpl.this.eventListeners.iterator();
        while (localIterator.hasNext()) {
          ((MediaPlayer.OnCompletionListener)localIterator.next()).onCompletion(paramMediaPlayer);
        }
      }
    });
    new RealInterceptionChain<>(localArrayList).proceed();
  }
  
  @Override
  public void onCountUpdate(int paramInt)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onCountUpdate(paramInt);
    }
  }
  
  @Override
  public void onCpuUsage(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onCpuUsage(paramInt);
    }
  }
  
  /**
   * Drops updates while a seek is pending, so the target stored by seekToInternal is not
   * overwritten, and in state 10 or 11. Accepted positions are stored as the play start time
   * before listeners are told.
   */
  @Override
  public void onCurrentPositionUpdate(int positionMs, int durationMs)
  {
    if (this.isSeeking)
    {
      Logger.e(LogTag.TAG_PLAYER, "player is isSeeking, do not update currentPosition:" + positionMs);
      return;
    }
    if ((this.currentState == 10) || (this.currentState == 11))
    {
      Logger.e(LogTag.TAG_PLAYER, "player is released, do not update currentPosition:" + positionMs);
      return;
    }
    this.videoInfo.setPlayStartTime(positionMs);
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onCurrentPositionUpdate(positionMs, durationMs);
    }
  }
  
  @Override
  public void onDropVideoFrames(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onDropVideoFrames(paramInt);
    }
  }
  
  /**
   * Puts currentState back to targetState after loading. Example: onRealVideoStart sets both to 6,
   * onStartLoading moves currentState to 8, and this restores 6. Ignored in state 10 or 11.
   */
  @Override
  public void onEndLoading(Object paramObject)
  {
    Logger.d(LogTag.TAG_PLAYER, "onEndLoading");
    TLogUtil.logPlayFlow("onEndLoading");
    if ((this.currentState == 10) || (this.currentState == 11))
    {
      Logger.e(LogTag.TAG_PLAYER, "onEndLoading in wrong state, mCurrentState=" + this.currentState);
      return;
    }
    this.currentState = this.targetState;
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onEndLoading(paramObject);
    }
  }
  
  @Override
  public boolean onEndPlayAD(int paramInt)
  {
    Logger.d(LogTag.TAG_PLAYER, "onEndPlayAD");
    TLogUtil.logPlayFlow("onEndPlayAD");
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onEndPlayAD(paramInt);
    }
    return false;
  }
  
  @Override
  public boolean onEndPlayMidAD(int paramInt)
  {
    Logger.d(LogTag.TAG_PLAYER, "onEndPlayMidAD");
    TLogUtil.logPlayFlow("onEndPlayMidAD");
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onEndPlayMidAD(paramInt);
    }
    return false;
  }
  
  /**
   * Forwarded only when the info has an after-video; like the other ad callbacks it always returns
   * false.
   */
  @Override
  public boolean onEndPlayPostAD(int paramInt)
  {
    if ((this.videoInfo == null) || (!this.videoInfo.hasAfterVideo())) {
      return false;
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onEndPlayPostAD(paramInt);
    }
    return false;
  }
  
  /**
   * Network errors do not stop playback: after the network-error interceptors they reach only the
   * statistics listeners, with all four values also packed into the chain's ErrorParam.
   */
  @Override
  public void onError(final MediaPlayer mp, final int what, final int extra, final int msg, final Object obj)
  {
    Logger.d(LogTag.TAG_PLAYER, "OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg + " obj:" + obj);
    TLogUtil.logPlayFlow("OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg + " obj:" + obj);
    ArrayList<Interceptor<ErrorParam>> localArrayList = new ArrayList<>(this.networkErrorInterceptors);
    localArrayList.add(new Interceptor<ErrorParam>()
    {
      @Override
      public final void intercept(Chain<ErrorParam> paramAnonymousChain)
      {
        Iterator localIterator = BasePlayerImpl.this.statisticListeners.iterator();
        while (localIterator.hasNext()) {
          ((PlayStatisticListener)localIterator.next()).onError(mp, what, extra, msg, obj);
        }
      }
    });
    ErrorParam localErrorParam = new ErrorParam(what, extra, msg, obj);
    new RealInterceptionChain<>(localArrayList, 0, localErrorParam).proceed();
  }
  
  /**
   * Playback errors stop the player first, then pass through the error interceptors to the event
   * listeners; msg and obj are 0 and null in the ErrorParam. The true result tells the media
   * player the error has been handled.
   */
  @Override
  public boolean onError(final MediaPlayer mp, final int what, final int extra)
  {
    Logger.d(LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra);
    TLogUtil.logPlayFlow("onError what:" + what + "  extra:" + extra);
    stop();
    ArrayList<Interceptor<ErrorParam>> localArrayList = new ArrayList<>(this.errorInterceptors);
    localArrayList.add(new Interceptor<ErrorParam>()
    {
      @Override
      public final void intercept(Chain<ErrorParam> paramAnonymousChain)
      {
        Iterator localIterator = BasePlayerImpl.this.eventListeners.iterator();
        while (localIterator.hasNext()) {
          ((MediaPlayer.OnErrorListener)localIterator.next()).onError(mp, what, extra);
        }
      }
    });
    ErrorParam localErrorParam = new ErrorParam(what, extra, 0, null);
    new RealInterceptionChain<>(localArrayList, 0, localErrorParam).proceed();
    return true;
  }
  
  /**
   * Statistics listeners get the native timestamp as well; event listeners get the same info
   * without it, through onPlayInfo.
   */
  @Override
  public void onInfo(int what, int arg1, int arg2, Object obj, long time)
  {
    Logger.e(LogTag.TAG_PLAYER, "onInfo, what=" + what + ", arg1=" + arg1 + ", arg2=" + arg2 + ", obj=" + obj + ", native_MainThread=" + time);
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onInfo(what, arg1, arg2, obj, time);
    }
    localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onPlayInfo(what, arg1, arg2, obj);
    }
  }
  
  @Override
  public void onIsInitial(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onIsInitial(paramInt);
    }
  }
  
  @Override
  public void onLoadingMidADStart()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onLoadingMidADStart();
    }
  }
  
  @Override
  public void onNotifyChangeVideoQuality()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onNotifyChangeVideoQuality();
    }
  }
  
  @Override
  public void onPrepared(MediaPlayer paramMediaPlayer)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((MediaPlayer.OnPreparedListener)localIterator.next()).onPrepared(paramMediaPlayer);
    }
  }
  
  @Override
  public void onPreparing()
  {
    Logger.d(LogTag.TAG_PLAYER, "onPreparing");
    TLogUtil.logPlayFlow("onPreparing");
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onPreparing();
    }
  }
  
  @Override
  public void onPreviewChange(Object paramObject)
  {
    OnScreenShotFinishListener localListener = this.screenShotListener;
    if (localListener != null) {
      localListener.onPreviewChange(paramObject);
    }
  }
  
  @Override
  public void onPreviewEnd()
  {
    OnScreenShotFinishListener localListener = this.screenShotListener;
    if (localListener != null) {
      localListener.onPreviewEnd();
    }
  }
  
  /**
   * After a quality switch the stored speed is applied again when one has been set, so the new
   * stream plays at it, and panoramic videos switch player mode with their index range before
   * listeners are told.
   */
  @Override
  public void onQualityChangeSuccess()
  {
    double speed = this.playSpeed;
    if (speed != 0.0D) {
      this.mediaPlayer.setPlaySpeed(speed);
    }
    if (this.videoInfo.isPanoramaFlag()) {
      this.mediaPlayer.switchPlayerMode(getQualityEndIndex(), getQualityStartIndex());
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onQualityChangeSuccess();
    }
  }
  
  @Override
  public void onQualitySmoothChangeFail()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onQualitySmoothChangeFail();
    }
  }
  
  @Override
  public void onRealVideoCompletion()
  {
    Logger.d("Aftervideoplugin", "onRealVideoCompletion");
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onRealVideoCompletion();
    }
  }
  
  /**
   * Marks the main video as started: both states go to 6, and any pending seek is treated as
   * finished so position updates resume.
   */
  @Override
  public void onRealVideoStart()
  {
    Logger.d(LogTag.TAG_PLAYER, "onRealVideoStart");
    TLogUtil.logPlayFlow("onRealVideoStart");
    this.hasRealVideoStarted = true;
    this.isSeeking = false;
    this.currentState = 6;
    this.targetState = 6;
    if (this.videoInfo.isPanoramaFlag()) {
      this.mediaPlayer.switchPlayerMode(getQualityEndIndex(), getQualityStartIndex());
    }
    // Takes the duration from the media player unless the info has a trial of type "time" or
    // reports isReady, in which case the info's own duration is kept.
    if (((this.videoInfo.getTrial() == null) || (!"time".equals(this.videoInfo.getTrial().type))) && (!this.videoInfo.isReady())) {
      this.videoInfo.setDurationMs(this.mediaPlayer.getDuration());
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onRealVideoStart();
    }
  }
  
  @Override
  public void onReceivePlayByPreload(String paramString)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onReceivePlayByPreload(paramString);
    }
  }
  
  @Override
  public void onScreenShotError(int paramInt)
  {
    OnScreenShotFinishListener localListener = this.screenShotListener;
    if (localListener != null) {
      localListener.onScreenShotError(paramInt);
    }
  }
  
  @Override
  public void onScreenShotFinished()
  {
    OnScreenShotFinishListener localListener = this.screenShotListener;
    if (localListener != null) {
      localListener.onScreenShotFinished();
    }
  }
  
  @Override
  public void onScreenShotProgress(int paramInt)
  {
    OnScreenShotFinishListener localListener = this.screenShotListener;
    if (localListener != null) {
      localListener.onScreenShotProgress(paramInt);
    }
  }
  
  /**
   * Clearing isSeeking here lets onCurrentPositionUpdate accept positions again.
   */
  @Override
  public void onSeekComplete(MediaPlayer paramMediaPlayer)
  {
    Logger.d(LogTag.TAG_PLAYER, "onSeekComplete");
    TLogUtil.logPlayFlow("onSeekComplete");
    this.isSeeking = false;
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((MediaPlayer.OnSeekCompleteListener)localIterator.next()).onSeekComplete(paramMediaPlayer);
    }
  }
  
  @Override
  public void onSpeedUpdate(int paramInt)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onSpeedUpdate(paramInt);
    }
  }
  
  /**
   * Runs the loading interceptors; the built-in step moves currentState to 8 except in state 4,
   * which stays 4 so onEndLoading later restores 4. targetState is left as it is.
   */
  @Override
  public void onStartLoading()
  {
    Logger.d(LogTag.TAG_PLAYER, "onStartLoading");
    TLogUtil.logPlayFlow("onStartLoading");
    ArrayList<Interceptor<Void>> localArrayList = new ArrayList<>(this.loadingInterceptors);
    localArrayList.add(new Interceptor<Void>()
    {
      @Override
      public final void intercept(Chain<Void> paramAnonymousChain)
      {
        if (BasePlayerImpl.this.currentState != 4) {
          BasePlayerImpl.this.currentState = 8;
        }
        Iterator localIterator = BasePlayerImpl.this.eventListeners.iterator();
        while (localIterator.hasNext()) {
          ((PlayEventListener)localIterator.next()).onStartLoading();
        }
      }
    });
    new RealInterceptionChain<>(localArrayList).proceed();
  }
  
  /**
   * This overload carries statistics only: no interceptors, no state change, no event listeners.
   */
  @Override
  public void onStartLoading(Object paramObject)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onStartLoading(paramObject);
    }
  }
  
  /**
   * Sets state 5 and notifies listeners only outside states 10 and 11; targetState is untouched,
   * so a later onEndLoading returns to the earlier target.
   */
  @Override
  public boolean onStartPlayAD(int paramInt)
  {
    Logger.d(LogTag.TAG_PLAYER, "onStartPlayAD");
    Logger.d(LogTag.TAG_PLAYER, "mCurrentState :" + this.currentState);
    TLogUtil.logPlayFlow("onStartPlayAD");
    if ((this.currentState != 10) && (this.currentState != 11))
    {
      this.currentState = 5;
      Iterator localIterator = this.eventListeners.iterator();
      while (localIterator.hasNext()) {
        ((PlayEventListener)localIterator.next()).onStartPlayAD(paramInt);
      }
    }
    return false;
  }
  
  /**
   * Sets state 7 without checking for state 10 or 11, and leaves targetState untouched.
   */
  @Override
  public boolean onStartPlayMidAD(int paramInt)
  {
    Logger.d(LogTag.TAG_PLAYER, "onStartPlayMidAD");
    TLogUtil.logPlayFlow("onStartPlayMidAD");
    this.currentState = 7;
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onStartPlayMidAD(paramInt);
    }
    return false;
  }
  
  /**
   * With no after-video there is nothing to do. At quality 9 the after-video is cleared and the
   * play ends through handleVideoEnd, so listeners see completion instead of onStartPlayPostAD;
   * seekToInternal likewise never starts a post-roll at quality 9.
   */
  @Override
  public boolean onStartPlayPostAD(int paramInt)
  {
    Logger.d(LogTag.TAG_PLAYER, "onStartPlayPostAD");
    TLogUtil.logPlayFlow("onStartPlayPostAD");
    if ((this.videoInfo == null) || (!this.videoInfo.hasAfterVideo())) {
      return false;
    }
    if (this.videoInfo.getCurrentQuality() == 9)
    {
      this.videoInfo.clearAfterVideo();
      handleVideoEnd();
      return false;
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onStartPlayPostAD(paramInt);
    }
    return false;
  }
  
  @Override
  public void onSubtitleUpdate(AssSubtitle paramAssSubtitle)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onSubtitleUpdate(paramAssSubtitle);
    }
  }
  
  @Override
  public void onTimeOut()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onTimeOut();
    }
  }
  
  @Override
  public void onVideo302Delay(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onVideo302Delay(paramInt);
    }
  }
  
  @Override
  public void onVideoConnectDelay(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onVideoConnectDelay(paramInt);
    }
  }
  
  @Override
  public void onVideoCurrentIndexUpdate(int paramInt)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onVideoCurrentIndexUpdate(paramInt);
    }
  }
  
  @Override
  public void onVideoIndexUpdate(int paramInt1, int paramInt2)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onVideoIndexUpdate(paramInt1, paramInt2);
    }
  }
  
  @Override
  public void onVideoRealIpUpdate(int paramInt1, int paramInt2)
  {
    Iterator localIterator = this.statisticListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayStatisticListener)localIterator.next()).onVideoRealIpUpdate(paramInt1, paramInt2);
    }
  }
  
  /**
   * At quality 9 size changes are ignored completely; otherwise the media player's video size is
   * updated before listeners are told.
   */
  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
    Logger.d(LogTag.TAG_PLAYER, "onVideoSizeChanged:" + width + "x" + height);
    TLogUtil.logPlayFlow("onVideoSizeChanged:" + width + "x" + height);
    if (this.videoInfo.getCurrentQuality() == 9) {
      return;
    }
    this.mediaPlayer.setVideoSize(width, height);
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((MediaPlayer.OnVideoSizeChangedListener)localIterator.next()).onVideoSizeChanged(mp, width, height);
    }
  }
  
  @Override
  public void onVideoSliceEnd(int paramInt1, int paramInt2)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onVideoSliceEnd(paramInt1, paramInt2);
    }
  }
  
  @Override
  public void onVideoSliceStart(int paramInt1, int paramInt2)
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((PlayEventListener)localIterator.next()).onVideoSliceStart(paramInt1, paramInt2);
    }
  }
  
  /**
   * Removes every pending main-handler callback and message first so queued ones do not run, then
   * onDestroy empties the listener lists. Stopping and releasing the media player are separate
   * calls.
   */
  @Override
  public final void destroy()
  {
    Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, destroy");
    TLogUtil.logPlayFlow("destroy");
    this.mainHandler.removeCallbacksAndMessages(null);
    onDestroy();
    Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, destroy finished");
  }
  
  @Override
  public final int getCurrentState()
  {
    return this.currentState;
  }
  
  @Override
  public final boolean isSeeking()
  {
    return this.isSeeking;
  }
  
  @Override
  public final void onHeartbeatNormal()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((BaseMediaPlayer.OnPlayHeartListener)localIterator.next()).onHeartbeatNormal();
    }
  }
  
  @Override
  public final void onHeartbeatHls()
  {
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((BaseMediaPlayer.OnPlayHeartListener)localIterator.next()).onHeartbeatHls();
    }
  }
  
  @Override
  public final double getPlaySpeed()
  {
    return this.playSpeed;
  }
  
  /**
   * Returns 0.0 outside states 5 to 9 instead of querying the player; getVideoFrameRate follows
   * the same rule.
   */
  @Override
  public final double getAvgVideoBitrate()
  {
    if (isInPlayingState()) {
      return this.mediaPlayer.getAvgVideoBitrate();
    }
    Logger.d(LogTag.TAG_PLAYER, "getAvgVideoBitrate in invalid state:" + this.currentState);
    return 0.0D;
  }
  
  @Override
  public final double getVideoFrameRate()
  {
    if (isInPlayingState()) {
      return this.mediaPlayer.getVideoFrameRate();
    }
    Logger.d(LogTag.TAG_PLAYER, "getVideoFrameRate in invalid state:" + this.currentState);
    return 0.0D;
  }
  
  /**
   * Shares loadingInterceptors with onStartLoading but changes no state; the built-in step only
   * notifies the event listeners.
   */
  @Override
  public final void onNoTrackStartLoading()
  {
    Logger.d(LogTag.TAG_PLAYER, "onNoTrackStartLoading");
    ArrayList<Interceptor<Void>> localArrayList = new ArrayList<>(this.loadingInterceptors);
    localArrayList.add(new Interceptor<Void>()
    {
      @Override
      public final void intercept(Chain<Void> paramAnonymousChain)
      {
        Iterator localIterator = BasePlayerImpl.this.eventListeners.iterator();
        while (localIterator.hasNext()) {
          ((OnNoTrackLoadingStatusListener)localIterator.next()).onNoTrackStartLoading();
        }
      }
    });
    new RealInterceptionChain<>(localArrayList).proceed();
  }
  
  /**
   * Dropped in state 10 or 11; like its start counterpart it never touches currentState or
   * targetState.
   */
  @Override
  public final void onNoTrackEndLoading()
  {
    Logger.d(LogTag.TAG_PLAYER, "onNoTrackEndLoading");
    if ((this.currentState == 10) || (this.currentState == 11))
    {
      Logger.e(LogTag.TAG_PLAYER, "onNoTrackEndLoading in wrong state, mCurrentState=" + this.currentState);
      return;
    }
    Iterator localIterator = this.eventListeners.iterator();
    while (localIterator.hasNext()) {
      ((OnNoTrackLoadingStatusListener)localIterator.next()).onNoTrackEndLoading();
    }
  }
  
  @Override
  public final PlayTimeTrack getPlayTimeTrack()
  {
    return this.playTimeTrack;
  }

  // The statistics read these: the play's source type (0 online, 4 offline) and player type from the
  // request, and the qualities of the last switch (none is made here, so both are the current one).
  @Override
  public final int getCacheType()
  {
    return this.playVideoInfo != null ? this.playVideoInfo.getSourceType() : 0;
  }
  
  @Override
  public final int getPlayType()
  {
    return this.playVideoInfo != null ? this.playVideoInfo.getPlayerType() : 0;
  }
  
  @Override
  public final int getChangeFrom()
  {
    return this.videoInfo.getCurrentQuality();
  }
  
  @Override
  public final int getChangeTo()
  {
    return this.videoInfo.getCurrentQuality();
  }
  
  @Override
  public final int getChangeType()
  {
    return 0;
  }
}
