// Stand-in for the beehive video SDK (not served): the Youku-backed controller type the player view
// tells apart; no view here creates one.
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;

public abstract class YoukuVideoPlayController extends BasePlayerProxy {
}
