// Stand-in for ijkplayer's library loader (the mPaaS multimedia build is not served): loads a native
// library by name.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
