// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the UT helper: keeps the host's sender
// that the UPS client's own records go to.
package com.youku.upsplayer.util;

import java.util.Map;
import java.util.Set;

public final class UtHelperProxy {
    private static final UtHelperProxy INSTANCE = new UtHelperProxy();
    private UtEventSender sender;

    public interface UtEventSender {
        void commit(Map<String, String> props, Map<String, Double> measures);

        void register(Set<String> dimensions, Set<String> measures);

        void sendEvent(Map<String, String> props);
    }

    public static UtHelperProxy getInstance() {
        return INSTANCE;
    }

    public void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender sender) {
        this.sender = sender;
    }

    public UtEventSender getSender() {
        return sender;
    }
}
