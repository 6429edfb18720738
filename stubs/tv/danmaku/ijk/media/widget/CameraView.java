// Stand-in for ijkplayer's camera view (not served): only named.
package tv.danmaku.ijk.media.widget;

public class CameraView {
}
