// Stand-in for the ijkplayer widgets of the mPaaS multimedia SDK (tv.danmaku.ijk.media.widget, not served):
// only named by app/strings/StringHelper.
package tv.danmaku.ijk.media.widget;

public class YouKuPlayViewImpl {
}
