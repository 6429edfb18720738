// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the anti-theft log kinds.
package com.youku.upsplayer.module;

public enum AntiTheftChainUtLogType {
    CKEYERROR, VODSTART
}
