// Stand-in for TensorFlow Lite Support (org.tensorflow:tensorflow-lite-support, an AAR, not usable here):
// memory-maps an asset file, as a model loader does.
package org.tensorflow.lite.support.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

    public static MappedByteBuffer loadMappedFile(Context context, String filePath) throws IOException {
        try (AssetFileDescriptor fd = context.getAssets().openFd(filePath);
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return in.getChannel().map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
        }
    }
}
