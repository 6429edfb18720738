// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the video part of the UPS reply.
package com.youku.upsplayer.module;

public class Video {
    public String title;
    public long id;
    public String encodeid;
    public String category_letter_id;
    public SubCategory[] subcategories;
    public double seconds;
    public String transfer_mode;
    public String[] type;
    public String vrType;
    public String ctype;
}
