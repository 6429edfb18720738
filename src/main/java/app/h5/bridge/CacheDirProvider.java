package app.h5.bridge;

import java.io.File;

public final class CacheDirProvider extends k.x.c.l_2 implements k.x.b.a {

    public static final CacheDirProvider INSTANCE = new CacheDirProvider();

    public CacheDirProvider() {
        super(0);
    }

    /**
     * Path of the external "caches" files dir, or "" when getExternalFilesDir returns null, so
     * callers must handle an empty base.
     */
    @Override public final String invoke() {
        File externalFilesDir = CacheFiles.INSTANCE.getApplication().getExternalFilesDir("caches");
        if (externalFilesDir != null) {
            String path = externalFilesDir.getAbsolutePath();
            if (path != null) {
                return path;
            }
        }
        return "";
    }
}
