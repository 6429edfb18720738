package app.h5.bridge;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import app.h5.plugin.PlaybackListener;

public final class PlaybackBridge implements PlaybackListener {

 public final FindH5Plugin picker;

 public final H5BridgeContext bridgeContext;

 public PlaybackBridge(
  FindH5Plugin picker,
  H5BridgeContext bridgeContext
 ) {
  this.picker = picker;
  this.bridgeContext = bridgeContext;
 }

 /**
  * The final status goes through sendBridgeResult, unlike the kept-callback send in onStart;
  * stopAudio(null) follows it.
  */
 @Override public void onCompletion() {
  H5BridgeContext bc = bridgeContext;
  JSONObject it = new JSONObject();
  it.put(
   "status",
   "finish"
  );
  bc.sendBridgeResult(it);
  picker.stopAudio(null);
 }

 @Override public void onStart() {
  // isPlaying is set before the page is told that playback is running.
  picker.setPlaying(true);
  H5BridgeContext bc = bridgeContext;
  JSONObject it = new JSONObject();
  it.put(
   "status",
   "playing"
  );
  bc.sendBridgeResultWithCallbackKept(it);
 }
}
