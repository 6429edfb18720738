/*
 * Connects audio playback events to the page that started playback. Start marks the plugin as
 * playing and keeps the callback open. Completion sends the final "finish" result and then has the
 * plugin stop the audio.
 */
package app.h5.bridge;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import app.h5.plugin.PlaybackListener;

public final class PlaybackBridge implements PlaybackListener {

 public final FindH5Plugin plugin;

 public final H5BridgeContext bridgeContext;

 public PlaybackBridge(
  FindH5Plugin plugin,
  H5BridgeContext bridgeContext
 ) {
  this.plugin = plugin;
  this.bridgeContext = bridgeContext;
 }

 @Override public void onCompletion() {
  JSONObject result = new JSONObject();
  result.put(
   "status",
   "finish"
  );
  bridgeContext.sendBridgeResult(result);
  plugin.stopAudio(null);
 }

 @Override public void onStart() {
  plugin.setPlaying(true);
  JSONObject result = new JSONObject();
  result.put(
   "status",
   "playing"
  );
  bridgeContext.sendBridgeResultWithCallbackKept(result);
 }
}
