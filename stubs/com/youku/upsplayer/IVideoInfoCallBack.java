// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the result callback of a UPS request.
package com.youku.upsplayer;

import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

public interface IVideoInfoCallBack {
    void onGetVideoInfoResult(VideoInfo videoInfo, ConnectStat stat);
}
