/*
 * Holds the playback state for one video and picks the stream to play. An instance is built from a
 * PlayVideoInfo request, a direct URL, a segment list or a cached UPS reply; this records the
 * requested quality, the start position and the stream type. For UPS playback, attachVideoInfo
 * reads a VideoInfo in a fixed order (controller, video, subtitles, streams, dvd, pay, show) and
 * fills bitStreams, the DRM key maps and the show fields. It then sets currentBitStream to the
 * stream nearest the requested quality and language. Later getters read currentBitStream and the
 * flags to give the DRM key, the VR type, the stream type code, the play mode and whether backup
 * URLs exist.
 */
package com.youku.playerservice.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.request.UpsProxyInfo;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.upsplayer.module.AfterVideoInfo;
import com.youku.upsplayer.module.Controller;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Fee;
import com.youku.upsplayer.module.Pay;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.User;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SdkVideoInfo {
    public static final String TAG = LogTag.TAG_PLAYER;
    /**
     * Starting upper bound on weight distance in findBitStream. Weights run from 1 to 32, so no
     * difference exceeds 31, and with this value the first candidate that passes the filters is
     * always accepted.
     */
    public static int initialDistance = 100;
    /**
     * Weights double in the order 5, 2, 1, 0, 4, 99, so the gap between two weights ranks
     * qualities by that sequence. For example, a request for 1 (weight 4) with only 2 (weight 2)
     * and 0 (weight 8) present gives distances 2 and 4, so quality 2 is picked.
     */
    public static QualityWeight weightLevel5 = new QualityWeight(5, 1);
    public static QualityWeight weightLevel2 = new QualityWeight(2, 2);
    public static QualityWeight weightLevel1 = new QualityWeight(1, 4);
    public static QualityWeight weightLevel0 = new QualityWeight(0, 8);
    public static QualityWeight weightLevel4 = new QualityWeight(4, 16);
    public static QualityWeight weightLevel99 = new QualityWeight(99, 32);
    /**
     * The requested quality, where -1 means none was given. findBitStream resolves -1 through
     * resolveQualityType, and attachVideoInfo then overwrites currentQuality with the chosen
     * stream's quality.
     */
    public int initialQuality = -1;
    /**
     * Sentinel compared against currentQuality by isQualityUnset.
     */
    public int invalidQuality = -1;
    public int currentQuality = -1;
    public String firstSubtitleUrl;
    public String secondSubtitleUrl;
    public String vid;
    public VideoInfo videoInfo;
    public PlayVideoInfo playVideoInfo;
    public int counter = 0;
    public boolean isBackupStreamUsed = false;
    public int mode = 0;
    public boolean isRtmp = false;
    public String videoId;
    public boolean isCopyrightDrm;
    public boolean isChinaDrm;
    /**
     * parseStreams appends to this list, H.265 streams first, and nothing here clears it.
     */
    public List<BitStream> bitStreams = new ArrayList<>();
    public boolean isPlaying = false;
    public boolean isPrepared = false;
    public boolean isCompleted = false;
    public String networkType;
    /**
     * Cache for getPlayMode. It stays 0 until one of the RTMP or DRM flags is seen.
     */
    public int sourceCode = 0;
    /**
     * Keyed by the quality as a decimal string followed by the stream's audio language if it has
     * one. For example, quality 4 with audio language "en" gives the key "4en".
     * getLocalUrlOrDrmKey rebuilds the same key from currentBitStream.
     */
    public Map<String, String> drmKeyMap = new HashMap<>();
    /**
     * Uses the same keys as drmKeyMap but is filled only for chinaDRM streams.
     */
    public Map<String, Integer> skipCountMap = new HashMap<>();
    public String localUrl = null;
    public boolean isAutoPlay;
    public int upsInterfaceVersion = 1;
    public boolean isSeekable;
    public String upsToken;
    public String encodeId;
    public boolean hasHead;
    public int headSeconds;
    public boolean hasTail;
    public int tailSeconds;
    public int startTime = 0;
    public String pageSource;
    public String userKey;
    public String cdnKey;
    public boolean isCompress = false;
    public String directUrl;
    public String preferredLang = "";
    /**
     * Returned by getExtraBundle only when no PlayVideoInfo is attached.
     */
    public Bundle extraBundle = new Bundle();
    /**
     * Set by the constructors: 1 for a UPS reply, 2 for a direct URL, 3 for a supplied segment
     * list, and 4 for a direct URL flagged isAlternateUrlType.
     */
    public int streamType;
    private static final String DRM_KEY_CHINA = "drm_key_irdeto:";
    public PayInfo payInfo;
    public int playStartTime = 0;
    public String copyright;
    public String showTitle;
    public String showThumbUrl;
    public String showVerticalThumbUrl;
    public List<String> showKinds;
    public int showStage = 0;
    public String videoTitle;
    public String firstSubCategoryId;
    public String categoryLetterId;
    public boolean exclusive;
    public boolean isPhoneStream;
    public String dolbyStreamType;
    public String sourceUrl;
    public int stage;
    public int durationMs;
    public List<StreamSegItem> segItems;
    public long durationTotal;
    public boolean isPanorama;
    public int streamMode;
    public boolean isPreferredStream = false;
    public boolean isReady;
    public boolean isLocalPlay;
    public String subtitleLang;
    public String extraParam;
    public String extraInfo = "";
    public boolean isVip;
    public boolean isHardwareDecode;
    /**
     * Default mask, replaced by playVideoInfo.flags in the PlayVideoInfo constructor.
     */
    public int streamMask = 7;
    public UtAntiTheaftBean antiTheftBean = new UtAntiTheaftBean();
    public List<String> dolbyCodecList = new ArrayList<String>() {
        {
            add("mp4hd3v2sdr_dolby");
            add("mp5hd3v2vision_atmos");
            add("mp5hd3v2vision_dolby");
            add("mp5hd3v2hdr_dolby");
            add("mp5hd3v2hdr_atmos");
            add("mp4hd3v2sdr_atmos");
        }
    };
    /**
     * -1 means not yet computed; otherwise this holds the 0 or 1 result of checkBackupStream.
     * Nothing here resets it to -1, so a later change of currentBitStream keeps the earlier
     * answer.
     */
    public int cachedBackupFlag = -1;
    public UpsProxyInfo upsProxyInfo;
    public BitStream currentBitStream;

    /**
     * Pairs a quality level with its weight. findBitStream compares the absolute difference of
     * weights, not of levels.
     */
    public static class QualityWeight {
        public int level;
        public int weight;

        public QualityWeight(int level, int weight) {
            this.level = level;
            this.weight = weight;
        }

        /**
         * Returns the shared static instances, so changing a returned weight changes it for every
         * caller. Qualities without a case, such as 3 or 9, take quality 2's weight, which puts
         * them at distance 0 from quality 2.
         */
        public static QualityWeight forQuality(int quality) {
            switch (quality) {
                case 0:
                    return SdkVideoInfo.getWeightLevel0();
                case 1:
                    return SdkVideoInfo.getWeightLevel1();
                case 2:
                    return SdkVideoInfo.getWeightLevel2();
                case 4:
                    return SdkVideoInfo.getWeightLevel4();
                case 5:
                    return SdkVideoInfo.getWeightLevel5();
                case 99:
                    return SdkVideoInfo.getWeightLevel99();
                default:
                    return SdkVideoInfo.getWeightLevel2();
            }
        }
    }

    public static QualityWeight getWeightLevel5() {
        return weightLevel5;
    }

    public static QualityWeight getWeightLevel2() {
        return weightLevel2;
    }

    public static QualityWeight getWeightLevel1() {
        return weightLevel1;
    }

    public static QualityWeight getWeightLevel0() {
        return weightLevel0;
    }

    public static QualityWeight getWeightLevel4() {
        return weightLevel4;
    }

    public static QualityWeight getWeightLevel99() {
        return weightLevel99;
    }

    /**
     * Returns its input unchanged. applyStreamDrm builds drmKeyMap keys from its result, while
     * getLocalUrlOrDrmKey uses the raw quality, so the keys line up only while this stays an
     * identity.
     */
    public static int normalizeQuality(int quality) {
        return quality;
    }

    /**
     * Figure that resolveQualityType compares with PlayerUtil.getDeviceCapability to decide
     * whether to step a quality down. Quality 0 gives 648, 1 gives 486, 4 gives 972, and any other
     * quality gives 432.
     */
    public static int getQualityBandwidth(int quality) {
        if (quality == 0) {
            return 648;
        }
        if (quality == 1) {
            return 486;
        }
        if (quality != 4) {
            return 432;
        }
        return 972;
    }

    private boolean isCopyrightDrmFlag() {
        return this.isCopyrightDrm;
    }

    /**
     * The two DRM flags are only ever set to true in this class, so they stay set across a
     * repeated attachVideoInfo.
     */
    private void markCopyrightDrm() {
        this.isCopyrightDrm = true;
    }

    private boolean isChinaDrmFlag() {
        return this.isChinaDrm;
    }

    private void markChinaDrm() {
        this.isChinaDrm = true;
    }

    /**
     * Null or empty text gives 0, and so does text Integer.parseInt rejects, such as "1.5" or a
     * value out of int range, after printing the stack trace. "12" gives 12.
     */
    public static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fills bitStreams from the response. H.265 streams are added first, then plain streams
     * whose quality no H.265 stream already covers. Streams with null segs, or a type MediaMap
     * does not know, are dropped.
     */
    private void parseStreams() {
        // Needs videoInfo to be attached already; a null or empty stream array leaves bitStreams
        // untouched.
        if (getVideoInfo() != null && getVideoInfo().getStream() != null && getVideoInfo().getStream().length > 0) {
            Stream[] streams = getVideoInfo().getStream();
            ArrayList plainStreams = new ArrayList();
            ArrayList h265Streams = new ArrayList();
            for (Stream stream : streams) {
                if (stream != null && stream.segs != null) {
                    String mediaType = stream.media_type;
                    // An "audio" media type is looked up by media_type, any other stream by
                    // stream_type. A null format means the stream is dropped.
                    MediaMap.MediaFormat format = MediaMap.getMediaFormat(mediaType != null && "audio".equals(mediaType) ? stream.media_type : stream.stream_type);
                    if (format != null) {
                        Logger.d(TAG, "add seqment " + format.streamType + " format=" + format.quality + " h265=" + format.h265);
                        TLogUtil.logPlayFlow("ups parse seg ：" + format.streamType + " format=" + format.quality + " h265=" + format.h265);
                        // Quality 99 records its stream type; when several streams have that
                        // quality, the last one read wins.
                        if (99 == format.quality) {
                            this.dolbyStreamType = format.streamType;
                            Logger.d(TAG, "dolbyStreamType:" + this.dolbyStreamType);
                        }
                        // The duration passed is the larger of the audio and video milliseconds.
                        BitStream bitStream = new BitStream(stream.logo, format.formatCode, format.quality, stream.stream_type, stream.media_type, format.h265, Math.max(stream.milliseconds_audio, stream.milliseconds_video), stream.size);
                        bitStream.setM3u8Url(stream.m3u8_url);
                        bitStream.setAudioLang(stream.audio_lang);
                        bitStream.setSubtitleLang(stream.subtitle_lang);
                        ArrayList<StreamSegItem> segItemList = new ArrayList<>();
                        for (Segs segs : stream.segs) {
                            // A segment is kept only if it has a CDN or an RTMP URL, so a
                            // BitStream can end up with an empty segment list.
                            if (segs != null && (segs.cdn_url != null || segs.rtmp_url != null)) {
                                StreamSegItem streamSegItem = new StreamSegItem(segs.fileid, segs.size, segs.total_milliseconds_video, segs.total_milliseconds_audio, segs.cdn_url, segs.rtmp_url, segs.ad);
                                // The cdn_backup array becomes the URLs that checkBackupStream
                                // reads through getUrls.
                                streamSegItem.setUrls(segs.cdn_backup);
                                segItemList.add(streamSegItem);
                            }
                        }
                        bitStream.setSegments(segItemList);
                        // Runs for every recognised stream, whether or not the BitStream reports
                        // itself as H.265, so the DRM flags can be set by a stream that is
                        // later filtered out.
                        applyStreamDrm(stream, format.quality);
                        if (bitStream.isH265()) {
                            // H.265 streams are discarded entirely for RTMP playback or when a
                            // subtitle URL exists.
                            if (!isRtmpFlag() && getFirstSubtitleUrl() == null) {
                                h265Streams.add(bitStream);
                            }
                        } else {
                            plainStreams.add(bitStream);
                        }
                    }
                }
            }
            // H.265 streams come first in bitStreams. findBitStream lets a later candidate at
            // equal distance replace an earlier one of a different quality, so this order decides
            // ties.
            if (!ListUtils.isEmpty(h265Streams)) {
                this.bitStreams.addAll(h265Streams);
            }
            if (!ListUtils.isEmpty(plainStreams)) {
                Iterator it = plainStreams.iterator();
                while (it.hasNext()) {
                    BitStream plainStream = (BitStream) it.next();
                    boolean found = false;
                    // a plain stream is skipped when an H.265 stream of the same quality exists
                    if (!ListUtils.isEmpty(h265Streams)) {
                        Iterator h265Iterator = h265Streams.iterator();
                        while (true) {
                            if (!h265Iterator.hasNext()) {
                                break;
                            }
                            BitStream h265Stream = (BitStream) h265Iterator.next();
                            // Only quality is compared, not audio language, so a plain stream in
                            // another language is also dropped when any H.265 stream has its
                            // quality.
                            if (plainStream.getQuality() == h265Stream.getQuality()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        this.bitStreams.add(plainStream);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when stream_ext is null or drm_type is neither of the two values checked.
     */
    private void applyStreamDrm(Stream stream, int quality) {
        if (stream.stream_ext != null) {
            if ("copyrightDRM".equals(stream.drm_type)) {
                Logger.d("DrmManager", "是自研drm视频");
                markCopyrightDrm();
                if (!TextUtils.isEmpty(stream.encryptR_server) && !TextUtils.isEmpty(stream.stream_ext.copyright_key)) {
                    // A fresh random key is drawn for each stream, so each entry gets its own.
                    String randomKey = DrmManager.getRandomKey();
                    Logger.d("DrmManager", "R1 generated, encryptR_server and copyright_key received");
                    StringBuilder builder = new StringBuilder();
                    builder.append(randomKey);
                    builder.append(",");
                    builder.append(stream.encryptR_server);
                    builder.append(",");
                    builder.append(stream.stream_ext.copyright_key);
                    String drmKey = builder.toString();
                    int tempQuality = normalizeQuality(quality);
                    Logger.d("DrmManager", "tempQuality:" + tempQuality);
                    String key = String.valueOf(tempQuality);
                    if (!TextUtils.isEmpty(stream.audio_lang)) {
                        key = key + stream.audio_lang;
                    }
                    // put overwrites. Streams sharing a quality and language, such as an H.265
                    // stream and a plain duplicate that is later filtered out, share one entry,
                    // and the last one read wins.
                    this.drmKeyMap.put(key, drmKey);
                }
            } else if ("chinaDRM".equals(stream.drm_type)) {
                Logger.d("DrmManager", "是商业drm视频");
                markChinaDrm();
                // A null chinaDrmExtInf is appended by string concatenation as the text "null".
                String chinaDrmExtInf = stream.stream_ext.chinaDrmExtInf;
                int tempQuality = normalizeQuality(quality);
                Logger.d("DrmManager", "tempQuality:" + tempQuality);
                String key = String.valueOf(tempQuality);
                if (!TextUtils.isEmpty(stream.audio_lang)) {
                    key = key + stream.audio_lang;
                }
                this.drmKeyMap.put(key, DRM_KEY_CHINA + chinaDrmExtInf);
                this.skipCountMap.put(key, stream.stream_ext.skipCnt);
            }
        }
    }

    private void applyVideo(Video video) {
        if (video != null) {
            this.videoTitle = video.title;
            this.videoId = String.valueOf(video.id);
            // Replaces the vid taken from PlayVideoInfo. findPreferredLang later matches audio
            // tracks against this value.
            this.vid = video.encodeid;
            this.categoryLetterId = video.category_letter_id;
            // Only the first subcategory is used.
            if (!(video.subcategories == null || video.subcategories.length <= 0 || video.subcategories[0] == null)) {
                this.firstSubCategoryId = video.subcategories[0].id;
            }
            // The cast binds before the multiplication, so any fraction of seconds is dropped
            // first (12.7 would give 12000). Results above Integer.MAX_VALUE, that is above
            // 2147483 seconds, wrap.
            this.durationMs = (int) video.seconds * 1000;
            // isRtmp is only ever set to true here, never back to false.
            if (!TextUtils.isEmpty(video.transfer_mode) && "rtmp".equals(video.transfer_mode)) {
                this.isRtmp = true;
            }
            String[] types = video.type;
            if (types != null) {
                for (String type : types) {
                    // The return just ends the scan, because this is the last step of the method.
                    if ("panorama".equals(type)) {
                        this.isPanorama = true;
                        return;
                    }
                }
            }
        }
    }

    private void applyDvd(Dvd dvd) {
        if (dvd != null) {
            if (!TextUtils.isEmpty(dvd.head)) {
                this.hasHead = true;
                // Integer.valueOf throws NumberFormatException on non-numeric text. The exception
                // leaves attachVideoInfo, so pay, show and stream selection are skipped.
                this.headSeconds = Integer.valueOf(dvd.head).intValue();
            }
            if (!TextUtils.isEmpty(dvd.tail)) {
                this.hasTail = true;
                this.tailSeconds = Integer.valueOf(dvd.tail).intValue();
            }
        }
    }

    private void applyPayInfo(Pay pay, Fee fee, Show show, User user, Trial trial) {
        // A new PayInfo is created even when every argument is null, replacing any earlier one.
        this.payInfo = new PayInfo();
        if (pay != null) {
            this.payInfo.paid = pay.can_play;
            this.payInfo.productId = String.valueOf(pay.price);
            this.payInfo.orderId = String.valueOf(pay.duration);
        }
        if (fee != null && fee.paid_type != null) {
            // Copies the paid_type array into a list that can be modified.
            this.payInfo.features = new ArrayList<>(Arrays.asList(fee.paid_type));
        }
        if (show != null) {
            this.payInfo.currency = show.encodeid;
            this.payInfo.price = show.title;
            this.payInfo.status = show.video_pay;
        }
        if (user != null) {
            this.payInfo.expireTime = String.valueOf(user.vip);
        }
        // A trial is built only when look_ten_type is 2. Its time and episode texts go through
        // parseIntOrZero, so bad text becomes 0.
        if (trial != null && trial.look_ten_type == 2) {
            this.payInfo.trial = new PayInfo.Trial();
            this.payInfo.trial.name = trial.type;
            this.payInfo.trial.startTime = parseIntOrZero(trial.time);
            this.payInfo.trial.duration = parseIntOrZero(trial.episodes);
            this.payInfo.trial.message = trial.trial_str;
        }
    }

    private void applyShow(Show show) {
        if (show != null) {
            if (show.showkind != null && show.showkind.length > 0) {
                this.showKinds = new ArrayList<>(Arrays.asList(show.showkind));
            }
            this.showTitle = show.title;
            this.showThumbUrl = show.show_thumburl;
            this.showVerticalThumbUrl = show.show_vthumburl_big_jpg;
            // Both stage fields take show.stage. This overrides the priority that the
            // PlayVideoInfo constructor stored through setStage.
            this.showStage = show.stage;
            this.stage = show.stage;
            this.exclusive = show.exclusive;
            this.copyright = show.copyright;
            // Overwrites the show id set from PlayVideoInfo in the constructor.
            this.encodeId = show.encodeid;
        }
    }

    private void applySubtitles(VideoInfo videoInfo) {
        if (videoInfo.getSubtitles() != null && videoInfo.getSubtitles().length > 0) {
            // With one subtitle it becomes the first. With two or more, only the first two are
            // read: index 0 is first and index 1 second, unless index 1 is "chs", in which case
            // they swap. For example, [en, chs] gives first = chs URL and second = en URL.
            if (videoInfo.getSubtitles().length == 1) {
                setFirstSubtitleUrl(videoInfo.getSubtitles()[0].url);
            }
            if (videoInfo.getSubtitles().length > 1) {
                setFirstSubtitleUrl(videoInfo.getSubtitles()[0].url);
                if ("chs".equals(videoInfo.getSubtitles()[1].subtitle_lang)) {
                    setFirstSubtitleUrl(videoInfo.getSubtitles()[1].url);
                    setSecondSubtitleUrl(videoInfo.getSubtitles()[0].url);
                    return;
                }
                setSecondSubtitleUrl(videoInfo.getSubtitles()[1].url);
            }
        }
    }

    private void setFirstSubtitleUrl(String firstSubtitleUrl) {
        this.firstSubtitleUrl = firstSubtitleUrl;
    }

    private void setSecondSubtitleUrl(String secondSubtitleUrl) {
        this.secondSubtitleUrl = secondSubtitleUrl;
    }

    public final String getExtraParam() {
        return this.extraParam;
    }

    private void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    private AfterVideoInfo getAfterVideo() {
        VideoInfo videoInfo = this.videoInfo;
        if (videoInfo != null) {
            return videoInfo.getAfterVideoStream();
        }
        return null;
    }

    /**
     * True only for a non-empty code that matches a langcode in the reply's dvd audiolang list. It
     * reads this.videoInfo, so it must run after attachVideoInfo sets that field.
     */
    private boolean hasPreferredLang(String langCode) {
        if (!TextUtils.isEmpty(langCode) && this.videoInfo.getDvd() != null && this.videoInfo.getDvd().audiolang != null) {
            for (int i = 0; i < this.videoInfo.getDvd().audiolang.length; i++) {
                if (langCode.equals(this.videoInfo.getDvd().audiolang[i].langcode)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The preferred language wins if the reply offers it. Otherwise the langcode comes from the
     * audiolang entry whose vid equals this.vid, which applyVideo has just set. The result is null
     * when neither applies or the reply has no dvd.
     */
    private String findPreferredLang(VideoInfo videoInfo) {
        String langCode = null;
        if (hasPreferredLang(this.preferredLang)) {
            return this.preferredLang;
        }
        if (videoInfo.getDvd() != null && videoInfo.getDvd().audiolang != null) {
            int i = 0;
            while (true) {
                if (i >= videoInfo.getDvd().audiolang.length) {
                    break;
                } else if (videoInfo.getDvd().audiolang[i].vid.equals(this.vid)) {
                    langCode = videoInfo.getDvd().audiolang[i].langcode;
                    break;
                } else {
                    i++;
                }
            }
            return langCode;
        }
        return null;
    }

    private BitStream findBitStream(Context context, int quality, String langCode) {
        List<BitStream> list = this.bitStreams;
        if (list == null || list.size() == 0) {
            Logger.e(TAG, "getBitStreamByQuality null, qualityType:" + quality + " langCode:" + langCode);
            TLogUtil.logPlayFlow("BitStreamList is null：" + this.vid);
            return null;
        }
        // -1 (no request) and 3 are replaced with the quality chosen from the controller and the
        // device by resolveQualityType.
        if (quality == -1 || quality == 3) {
            quality = resolveQualityType(context);
        }
        BitStream bitStream = null;
        int minDistance = initialDistance;
        for (BitStream candidate : this.bitStreams) {
            // A request for 9 takes the first stream of quality 9, ignoring language. For any
            // other request, quality-9 streams are skipped below.
            if (quality == 9 && candidate.getQuality() == quality) {
                bitStream = candidate;
                break;
            }
            // With a language given, streams in other audio languages are skipped; with a null
            // language, every stream is considered.
            if (langCode != null && !langCode.equals(candidate.getAudioLang()) || candidate.getQuality() == 9) {
                continue;
            }
            if (candidate.getQuality() == quality) {
                // Among streams of the same quality the highest level is kept, and on equal levels
                // the first one seen stays. A different quality always replaces the current pick.
                if (bitStream == null || bitStream.getQuality() != candidate.getQuality() || candidate.getLevel() > bitStream.getLevel()) {
                    bitStream = candidate;
                }
                // After an exact match only distance-0 candidates can still win. That includes
                // another quality with the same weight, such as 3 against a request for 2.
                minDistance = 0;
                continue;
            }
            // otherwise take the stream whose quality weight is closest to the requested one
            int abs = Math.abs(QualityWeight.forQuality(candidate.getQuality()).weight - QualityWeight.forQuality(quality).weight);
            // Because the test is <=, a later candidate at equal distance with a different quality
            // wins. For example, a request for 4 (weight 16) among 0 (weight 8) and 99 (weight 32)
            // gives distances 8 and 16, so quality 0 is chosen.
            if (abs <= minDistance) {
                if (bitStream == null || bitStream.getQuality() != candidate.getQuality() || candidate.getLevel() > bitStream.getLevel()) {
                    bitStream = candidate;
                }
                minDistance = abs;
            }
        }
        // Because initialDistance exceeds every weight gap, null here means no stream passed the
        // language and quality-9 filters.
        if (bitStream == null) {
            Logger.e(TAG, "can not find bitStream!");
            TLogUtil.logPlayFlow("can not find bitStream vid:" + this.vid + " qualityType:" + quality + " langCode:" + langCode);
        }
        Logger.d(TAG, "retBitStream: isH265=" + (bitStream != null ? bitStream.isH265() : false));
        return bitStream;
    }

    public final String getPreferredLang() {
        return this.preferredLang;
    }

    public final String getCdnKey() {
        return this.cdnKey;
    }

    public final String getUserKey() {
        return this.userKey;
    }

    public final boolean isVip() {
        return this.isVip;
    }

    public final boolean isHardwareDecode() {
        return this.isHardwareDecode;
    }

    public final int getStage() {
        return this.showStage;
    }

    public final Trial getTrial() {
        VideoInfo videoInfo = this.videoInfo;
        if (videoInfo != null) {
            return videoInfo.getTrial();
        }
        return null;
    }

    public final int getVRType() {
        Logger.d(TAG, "getVRType: enter");
        int i = 0;
        // The result is 0 unless the video is panoramic and vrType is "1" to "5". The tens digit
        // comes from the current stream's level (level 1 gives 2, level 2 gives 1, any other gives
        // 0). For example, level 1 with vrType "3" gives 23.
        if (!isPanoramaFlag()) {
            Logger.d(TAG, "getVRType: return after isPanorama");
            return 0;
        }
        VideoInfo videoInfo = this.videoInfo;
        String vrType = "";
        // Auto play also discards vrType, which makes the result 0.
        if (isAutoPlayEnabled() || videoInfo == null || videoInfo.getVideo() == null || TextUtils.isEmpty(this.videoInfo.getVideo().vrType)) {
            Logger.d(TAG, "getVRType ----> is null");
        } else {
            vrType = this.videoInfo.getVideo().vrType;
            Logger.d(TAG, "getVRType ----> videoInfo :" + vrType);
        }
        BitStream bitStream = this.currentBitStream;
        if (bitStream != null) {
            int level = bitStream.getLevel();
            if (level != 0) {
                if (level == 1) {
                    i = 2;
                } else if (level == 2) {
                    i = 1;
                }
            }
        }
        if (!TextUtils.isEmpty(vrType)) {
            if (vrType.equals("1")) {
                return (i * 10) + 1;
            }
            if (vrType.equals("2")) {
                return (i * 10) + 2;
            }
            if (vrType.equals("3")) {
                return (i * 10) + 3;
            }
            if (vrType.equals("4")) {
                return (i * 10) + 4;
            }
            if (vrType.equals("5")) {
                return (i * 10) + 5;
            }
        }
        return 0;
    }

    /**
     * Level 0 maps to 101, 1 to 103 and 2 to 102. With no current stream, or any other level, the
     * result is 1.
     */
    public final int getStreamTypeCode() {
        BitStream bitStream = this.currentBitStream;
        int code = 1;
        if (bitStream != null) {
            int level = bitStream.getLevel();
            if (level != 0) {
                if (level != 1) {
                    if (level == 2) {
                        code = 102;
                    }
                } else {
                    code = 103;
                }
            } else {
                code = 101;
            }
        }
        return code;
    }

    public final String getNetworkType() {
        String networkType = this.networkType;
        // Defaults to "net" when no network type was set.
        return networkType == null ? "net" : networkType;
    }

    public final String getPsid() {
        VideoInfo videoInfo = this.videoInfo;
        if (videoInfo != null && videoInfo.getUps() != null) {
            return this.videoInfo.getUps().psid;
        }
        // Returns an empty string when there is no reply or no ups block.
        return "";
    }

    private SdkVideoInfo setUpsToken(String upsToken) {
        this.upsToken = upsToken;
        return this;
    }

    @Deprecated
    private void applyController(Controller controller) {
        if (controller != null) {
            // Only the exact text "1" marks a phone stream. stream_mode is copied either way,
            // though resolveQualityType reads it from videoInfo directly.
            if ("1".equals(controller.is_phone_stream)) {
                this.isPhoneStream = true;
            }
            this.streamMode = controller.stream_mode;
        }
    }

    public final boolean isLocalPlay() {
        // Also requires that no quality has been set. Once attachVideoInfo picks a stream, or
        // setCurrentQuality stores a value other than -1, this returns false.
        return this.isLocalPlay && isQualityUnset();
    }

    private void setBackupStreamUsed(boolean backupStreamUsed) {
        this.isBackupStreamUsed = backupStreamUsed;
    }

    private SdkVideoInfo setPreferredLang(String preferredLang) {
        this.preferredLang = preferredLang;
        return this;
    }

    public final boolean isReady() {
        return this.isReady;
    }

    public final boolean isAnyDrm() {
        return isCopyrightDrmFlag() || isChinaDrmFlag();
    }

    public final void setCurrentQuality(int quality) {
        this.currentQuality = quality;
    }

    private void setStage(int stage) {
        this.showStage = stage;
    }

    private void setSeekable(boolean seekable) {
        this.isSeekable = seekable;
    }

    public final int checkBackupStream() {
        // With no current stream this returns 0 without caching, so the check runs again once a
        // stream is set.
        if (getCurrentBitStream() == null) {
            return 0;
        }
        int cached = this.cachedBackupFlag;
        if (cached != -1) {
            return cached;
        }
        try {
            // For each segment the URL checked is the backup URL under RTMP and the primary URL
            // otherwise, and segments with an empty URL are skipped. Any exception, such as
            // iterating a null segment list, falls through to caching 0.
            for (StreamSegItem streamSegItem : getCurrentBitStream().getSegments()) {
                String url;
                if (isRtmpFlag()) {
                    url = streamSegItem.getBackupUrl();
                } else {
                    url = streamSegItem.getPrimaryUrl();
                }
                if (streamSegItem != null && !TextUtils.isEmpty(url)) {
                    String[] urls = streamSegItem.getUrls();
                    // When the URL is not on the fixed host prefix, any non-empty backup array
                    // counts.
                    if (!url.startsWith("http://vali.cp31.ott.cibntv.net")) {
                        if (urls != null && urls.length > 0) {
                            this.cachedBackupFlag = 1;
                            return 1;
                        }
                        continue;
                    }
                    // When the URL is on that host, a backup counts only if its first entry is
                    // non-empty and points elsewhere.
                    if (urls != null && urls.length > 0 && !TextUtils.isEmpty(urls[0]) && !urls[0].startsWith("http://vali.cp31.ott.cibntv.net")) {
                        this.cachedBackupFlag = 1;
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cachedBackupFlag = 0;
        return 0;
    }

    public final boolean hasAfterVideo() {
        return getAfterVideo() != null;
    }

    public final void clearAfterVideo() {
        VideoInfo videoInfo = this.videoInfo;
        if (videoInfo != null && videoInfo.getAfterVideoStream() != null) {
            this.videoInfo.setAfterVideoStream(null);
        }
    }

    public final Bundle getExtraBundle() {
        PlayVideoInfo playVideoInfo = this.playVideoInfo;
        // The request's extras take precedence over this object's own bundle.
        return playVideoInfo != null ? playVideoInfo.getExtras() : this.extraBundle;
    }

    /**
     * Empty entries are skipped. Each kept URL is followed by "&backup=N", where N counts kept
     * URLs from 1. The separator test uses the array index, so ["a","","b"] gives
     * "a&backup=1;b&backup=2" but ["a",""] gives "a&backup=1;" with a trailing separator. A null
     * or empty array gives an empty string.
     */
    public static String joinBackupUrls(String[] urls) {
        StringBuffer stringBuffer = new StringBuffer();
        if (urls != null && urls.length > 0) {
            int backupIndex = 1;
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                if (!TextUtils.isEmpty(url)) {
                    stringBuffer.append(url);
                    stringBuffer.append("&backup=" + backupIndex);
                    backupIndex++;
                    if (i != urls.length - 1) {
                        stringBuffer.append(";");
                    }
                }
            }
        }
        return stringBuffer.toString();
    }

    public final List<StreamSegItem> getSegItems() {
        return this.segItems;
    }

    public final long getDurationTotal() {
        return this.durationTotal;
    }

    public final boolean isPreferredStream() {
        return this.isPreferredStream;
    }

    public final void resetPreferredStream() {
        this.isPreferredStream = false;
    }

    public final int getUpsInterfaceVersion() {
        return this.upsInterfaceVersion;
    }

    public final void useUpsV2() {
        this.upsInterfaceVersion = 2;
    }

    public final String getSubtitleLang() {
        return this.subtitleLang;
    }

    public final String getFirstSubtitleUrl() {
        return this.firstSubtitleUrl;
    }

    public final String getSecondSubtitleUrl() {
        return this.secondSubtitleUrl;
    }

    public final SdkVideoInfo setPlayVideoInfo(PlayVideoInfo playVideoInfo) {
        this.playVideoInfo = playVideoInfo;
        return this;
    }

    public final String getDirectUrl() {
        return this.directUrl;
    }

    public SdkVideoInfo() {
        this.streamType = 1;
    }

    public SdkVideoInfo(PlayVideoInfo playVideoInfo) {
        this.playVideoInfo = playVideoInfo;
        // playVideoInfo must not be null, since it is read at once.
        this.vid = playVideoInfo.videoId;
        this.initialQuality = playVideoInfo.getQuality();
        this.currentQuality = playVideoInfo.getQuality();
        this.startTime = playVideoInfo.getResumePosition();
        this.playStartTime = playVideoInfo.getResumePosition();
        this.streamMask = playVideoInfo.flags;
        setSeekable(playVideoInfo.isSeekable());
        setUpsToken(playVideoInfo.getDrmToken());
        setEncodeId(playVideoInfo.getShowId());
        setBackupStreamUsed(playVideoInfo.isBackupStreamUsed());
        setExtraParam(playVideoInfo.getExtraParam());
        setStage(playVideoInfo.getPriority());
        setPreferredLang(playVideoInfo.getLang());
        setUpsProxyInfo(playVideoInfo.getProxyInfo());
        // For source type 4, a playback path takes precedence over segments. The segment branch
        // replaces the resume position with getStartPosition. Anything else is UPS playback, type
        // 1.
        if (playVideoInfo.getSourceType() == 4 && playVideoInfo.getPlaybackPath() != null) {
            this.streamType = playVideoInfo.isAlternateUrlType ? 4 : 2;
            this.directUrl = playVideoInfo.getPlaybackPath();
        } else if (playVideoInfo.getSourceType() == 4 && playVideoInfo.getSegments() != null) {
            this.streamType = 3;
            this.segItems = playVideoInfo.getSegments();
            this.durationTotal = playVideoInfo.getDurationTotal();
            this.startTime = (int) playVideoInfo.getStartPosition();
            this.playStartTime = (int) playVideoInfo.getStartPosition();
        } else {
            this.streamType = 1;
        }
    }

    @Deprecated
    public SdkVideoInfo(String url, boolean alternateUrlType) {
        this.directUrl = url;
        this.streamType = alternateUrlType ? 4 : 2;
    }

    @Deprecated
    public SdkVideoInfo(List<StreamSegItem> segItems, long durationTotal, int startTime) {
        this.segItems = segItems;
        this.durationTotal = durationTotal;
        this.streamType = 3;
        this.startTime = startTime;
        this.playStartTime = startTime;
    }

    public final String getDolbyStreamType() {
        return this.dolbyStreamType;
    }

    public final void setVid(String vid) {
        this.vid = vid;
    }

    public final void setCompress(boolean compress) {
        this.isCompress = compress;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public final boolean isAutoPlayEnabled() {
        return this.isAutoPlay;
    }

    public final void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public final int getHeadSeconds() {
        return this.headSeconds;
    }

    public final void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    private int resolveQualityType(Context context) {
        int quality;
        // With no reply or controller the quality is 2. Otherwise stream_mode maps 1 to 2, 2 to 1,
        // 3 to 0, 4 to 4 (or to 0 without HD3 support), 5 to 5, and any other value to 2.
        VideoInfo videoInfo = this.videoInfo;
        if (videoInfo == null || videoInfo.getController() == null) {
            quality = 2;
        } else {
            int controllerMode = this.videoInfo.getController().stream_mode;
            if (controllerMode != 1) {
                if (controllerMode != 2) {
                    if (controllerMode != 3) {
                        if (controllerMode != 4) {
                            quality = controllerMode != 5 ? 2 : 5;
                        } else if (MediaPlayerProxy.isHD3Supported()) {
                            quality = 4;
                        } else {
                            quality = 0;
                        }
                    } else {
                        quality = 0;
                    }
                } else {
                    quality = 1;
                }
            } else {
                quality = 2;
            }
        }
        // The downgrades cascade within one call. With a capability of 500, mode 3 goes from 0 to
        // 1 (648 > 500) and stays at 1 (486 ≤ 500); with a capability of 400 it ends at 2. Quality
        // 4 is not compared against its 972.
        if (quality == 0 && !MediaPlayerProxy.isHD2Supported()) {
            quality = 1;
        }
        int capability = PlayerUtil.getDeviceCapability(context);
        if (quality == 0 && getQualityBandwidth(0) > capability) {
            quality = 1;
        }
        return (quality != 1 || getQualityBandwidth(1) <= capability) ? quality : 2;
    }

    public final String getCtype() {
        return (getVideoInfo() == null || getVideoInfo().getVideo() == null) ? "" : getVideoInfo().getVideo().ctype;
    }

    public final VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public final boolean isQualityUnset() {
        return this.currentQuality == this.invalidQuality;
    }

    public final boolean isExclusive() {
        return this.exclusive;
    }

    public final int getCurrentQuality() {
        return this.currentQuality;
    }

    public final int getPlayStartTime() {
        return this.playStartTime;
    }

    public final int getDurationMs() {
        return this.durationMs;
    }

    public final boolean hasHead() {
        return this.hasHead;
    }

    public final boolean isBackupStreamUsedFlag() {
        return this.isBackupStreamUsed;
    }

    public final int getStreamType() {
        return this.streamType;
    }

    public final String getVid() {
        return this.vid;
    }

    public final boolean isRtmpFlag() {
        return this.isRtmp;
    }

    public final BitStream getCurrentBitStream() {
        return this.currentBitStream;
    }

    public final String getLocalUrlOrDrmKey() {
        BitStream bitStream = this.currentBitStream;
        if (bitStream != null) {
            // The lookup key is the current stream's quality followed by its audio language, if any,
            // as applyStreamDrm stores it.
            String lang = this.currentBitStream.getAudioLang();
            return this.drmKeyMap.get(String.valueOf(bitStream.getQuality()) + (TextUtils.isEmpty(lang) ? "" : lang));
        } else if (this.directUrl != null) {
            return this.localUrl;
        } else {
            return null;
        }
    }

    public final boolean isPanoramaFlag() {
        return this.isPanorama;
    }

    public final void setEncodeId(String encodeId) {
        this.encodeId = encodeId;
    }

    public final String getSourceUrl() {
        return this.sourceUrl;
    }

    public final void setPanorama(boolean panorama) {
        this.isPanorama = panorama;
    }

    public final int getPlayMode() {
        if (isRtmpFlag()) {
            this.sourceCode = 1;
        } else if (isCopyrightDrmFlag()) {
            this.sourceCode = 2;
        } else if (isChinaDrmFlag()) {
            this.sourceCode = 3;
        }
        return this.sourceCode;
    }

    public final void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public final boolean isSeekableFlag() {
        return this.isSeekable;
    }

    public final void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public final void setVip(boolean vip) {
        this.isVip = vip;
    }

    public final void setHardwareDecode(boolean hardwareDecode) {
        this.isHardwareDecode = hardwareDecode;
    }

    public final int getInitialQuality() {
        return this.initialQuality;
    }

    public final void attachVideoInfo(Context context, VideoInfo videoInfo) {
        // Holds this object's lock for the whole fill. videoInfo must not be null, since it is
        // read at once.
        synchronized (this) {
            this.videoInfo = videoInfo;
            applyController(videoInfo.getController());
            applyVideo(videoInfo.getVideo());
            // Must run before parseStreams: H.265 streams are kept only when no first subtitle
            // URL is set and isRtmp (set by applyVideo just above) is false.
            applySubtitles(videoInfo);
            parseStreams();
            // Runs after parseStreams, so a NumberFormatException here leaves bitStreams filled
            // but currentBitStream unchanged.
            applyDvd(videoInfo.getDvd());
            applyPayInfo(videoInfo.getPay(), videoInfo.getFee(), videoInfo.getShow(), videoInfo.getUser(), videoInfo.getTrial());
            applyShow(videoInfo.getShow());
            // Relies on the vid that applyVideo set from the reply.
            String preferredLang = findPreferredLang(videoInfo);
            // Selection uses initialQuality, not currentQuality, so setRequestQuality must be
            // called before this method to have any effect.
            this.currentBitStream = findBitStream(context, this.initialQuality, preferredLang);
            // When no stream is found, currentQuality keeps its earlier value, so isQualityUnset
            // can still be true.
            if (this.currentBitStream != null) {
                this.currentQuality = this.currentBitStream.getQuality();
            }
        }
    }

    private void setUpsProxyInfo(UpsProxyInfo upsProxyInfo) {
        this.upsProxyInfo = upsProxyInfo;
    }

    public final String getEncodeId() {
        return this.encodeId;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.isAutoPlay = autoPlay;
    }

    public final boolean isCompress() {
        return this.isCompress;
    }

    public final int getStreamMask() {
        return this.streamMask;
    }

    public final PlayVideoInfo getPlayVideoInfo() {
        return this.playVideoInfo;
    }

    public final void setPlayStartTime(int playStartTime) {
        this.playStartTime = playStartTime;
    }

    /** The ckey and psid of a pre-cached UPS reply. */
    public static class UpsParams {
        public String ckey;
        public String psid;
    }

    public UpsParams upsParams = new UpsParams();
    public String clientInfo;
    public String playParams;
    public Map<String, String> extraParams;

    /** Play info from a UPS reply cached beforehand; cacheSource says where it was kept. */
    public SdkVideoInfo(VideoInfo upsInfo, String cacheSource) {
        this.streamType = 1;
        this.sourceUrl = cacheSource;
        // Passes a null Context. Because initialQuality is still -1 here, findBitStream resolves
        // the quality through resolveQualityType with that null context whenever streams exist.
        attachVideoInfo(null, upsInfo);
    }

    /** Play info for a URL played as given: type 2 direct, 4 alternate (see getStreamType). */
    public SdkVideoInfo(String url, int type, String extra) {
        this.streamType = type;
        this.directUrl = url;
        this.extraInfo = extra;
    }

    public final void setRequestQuality(int quality) {
        // Only affects the selection made by a later attachVideoInfo.
        this.initialQuality = quality;
    }

    public final void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public final void setSource(String source) {
        this.sourceUrl = source;
    }

    public final void setTitle(String title) {
        this.videoTitle = title;
    }

    public final void setPlayParams(String playParams) {
        this.playParams = playParams;
    }

    public final void setCachedPlay(boolean cached) {
        this.isLocalPlay = cached;
    }

    public final void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /** The panorama mode's two indexes: the tens and the ones digit of getVRType. */
    public final int getQualityStartIndex() {
        // For a VR type of 23 this returns 3 and getQualityEndIndex returns 2; both are 0 when
        // getVRType is 0.
        return getVRType() % 10;
    }

    public final int getQualityEndIndex() {
        return getVRType() / 10;
    }

    /** The UPS reply this layer reads carries no ads, so there is never a pre-roll. */
    public final boolean hasPreAd() {
        return false;
    }
}
