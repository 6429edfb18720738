// Stand-in for TensorFlow Lite Support (org.tensorflow:tensorflow-lite-support, an AAR, not usable here):
// memory-maps an asset file, as a model loader does. Robolectric hands out no file descriptor of an asset,
// so the asset is copied to the cache folder and mapped from there.
package org.tensorflow.lite.support.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class FileUtil {

    public static MappedByteBuffer loadMappedFile(Context context, String filePath) throws IOException {
        File copy = new File(context.getCacheDir(), filePath);
        try (InputStream in = context.getAssets().open(filePath)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (FileChannel channel = FileChannel.open(copy.toPath(), StandardOpenOption.READ)) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        }
    }
}
