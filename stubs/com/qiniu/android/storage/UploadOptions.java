// Stand-in for the Qiniu Android SDK (com.qiniu:qiniu-android-sdk, not served here): upload options (the code passes none).
package com.qiniu.android.storage;

public final class UploadOptions {
}
