// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the anti-theft log: one UT event
// per call, through the UT helper's sender.
package com.youku.upsplayer.util;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UtAntiTheaftBean;

import java.util.HashMap;
import java.util.Map;

public final class AntiTheftChainUtUtil {
    public static void utlog(AntiTheftChainClientType clientType, AntiTheftChainUtLogType type, UtAntiTheaftBean bean) {
        UtHelperProxy.UtEventSender sender = UtHelperProxy.getInstance().getSender();
        if (sender == null || bean == null) {
            return;
        }
        Map<String, String> props = new HashMap<>();
        props.put("eventId", "antiTheftChain");
        props.put("clientType", String.valueOf(clientType));
        props.put("logType", String.valueOf(type));
        props.put("utdid", String.valueOf(bean.utid));
        props.put("psid", String.valueOf(bean.psid));
        props.put("ccode", String.valueOf(bean.ccode));
        if (bean.isCkeyError) {
            props.put("error_msg", String.valueOf(bean.ckeyErrorMsg));
        }
        sender.sendEvent(props);
    }
}
