// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): a watermark of the UPS reply,
// filled from the JSON by fastjson.
package com.youku.upsplayer.module;

public class Watermark {
    /** 0 all, 1 full screen horizontal, 2 full screen vertical, 3 small. */
    public int displayMode;
    /** 0 drawn in the window, else by the player. */
    public int refWnd;
    /** 1 right, 2 bottom right, 3 bottom. */
    public int refCoord;
    /** 1 text, else an image at rsUrl. */
    public int rsType;
    /** 2 Youku number, 3 licence number. */
    public int type;
    public String rsUrl;
    public String text;
    public DisplayDTOS[] displayDTOS;
}
