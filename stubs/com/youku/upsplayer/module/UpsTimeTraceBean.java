// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the UPS client's timings.
package com.youku.upsplayer.module;

public class UpsTimeTraceBean {
    public long timeGetCkey;
    public long timeStartParseResult;
    public long timeEndParse;
}
