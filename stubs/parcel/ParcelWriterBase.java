// Stand-in for AndroidX versionedparcelable's VersionedParcel (the tree keeps a trimmed, renamed copy
// of it): the method and class caches, and the record calls ParcelDataWriter makes.
package parcel;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Only the record and seek calls are abstract here, while VersionedParcel also declares many
 * abstract read and write methods.
 */
public abstract class ParcelWriterBase {
    protected final ArrayMap<String, Method> readMethodCache;
    protected final ArrayMap<String, Method> writeMethodCache;
    protected final ArrayMap<String, Class> classCache;

    public ParcelWriterBase(ArrayMap<String, Method> readMethodCache, ArrayMap<String, Method> writeMethodCache,
                            ArrayMap<String, Class> classCache) {
        this.readMethodCache = readMethodCache;
        this.writeMethodCache = writeMethodCache;
        this.classCache = classCache;
    }

    public abstract void closeRecord();

    public abstract ParcelWriterBase fork();

    public abstract void beginRecord(int id);

    public abstract boolean seek(int id);
}
