/*
 * Writes and reads length-prefixed records in a Parcel. Each record starts with an int length that
 * covers the whole record, header included, followed by an int id. beginRecord writes that header
 * with a zero length, closeRecord back-patches the length, and seek walks the headers to find an
 * id. fork gives a nested writer for a record's contents.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

import app.strings.StringHelper;

public class ParcelDataWriter extends ParcelWriterBase {
    /**
     * End position for seek, compared against absolute positions; the root writer uses
     * parcel.dataSize().
     */
    public final int dataSize;
    public final String indent;
    /**
     * Id of the last header read by seek; starts at -1.
     */
    public int lastId;
    public final Parcel parcel;
    public int position;
    /**
     * Header start of each record id, which closeRecord uses to patch the length.
     */
    public final SparseIntArray positions;
    public final int startPosition;
    /**
     * Id of the open record; at -1, closeRecord does nothing.
     */
    public int currentId;


    public ParcelDataWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelDataWriter(Parcel parcel, int startPosition, int dataSize, String indent, ArrayMap<String, Method> readMethodCache, ArrayMap<String, Method> writeMethodCache, ArrayMap<String, Class> classCache) {
        super(readMethodCache, writeMethodCache, classCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.dataSize = dataSize;
        this.positions = new SparseIntArray();
        this.currentId = -1;
        this.position = startPosition;
        this.lastId = -1;
        this.indent = indent;
    }

    @Override
    public void closeRecord() {
        int id = this.currentId;
        if (id >= 0) {
            int start = this.positions.get(id);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(start);
            // The length runs from the header start to now, header included: a record started at
            // 100 with a 12-byte payload ends at 120, so 20 is written.
            this.parcel.writeInt(dataPosition - start);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public ParcelWriterBase fork() {
        Parcel current = this.parcel;
        // The child starts at the current parcel position. Once this writer has seeked, the child
        // ends where the last-read record ends: reading a record at 100..140 leaves position 140,
        // so the child is bounded to 140.
        return new ParcelDataWriter(current, current.dataPosition(), this.position == this.startPosition ? this.dataSize : this.position, StringHelper.appendTwoStrings(new StringBuilder(), this.indent , "  "), readMethodCache, writeMethodCache, classCache);
    }

    @Override
    public void beginRecord(int id) {
        // Any open record is closed first, so records never nest within one writer; nesting goes
        // through fork.
        closeRecord();
        this.currentId = id;
        this.positions.put(id, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(id);
    }

    @Override
    public boolean seek(int id) {
        while (true) {
            int pos = this.position;
            if (pos >= this.dataSize) {
                if (this.lastId != id) {
                    return false;
                }
                return true;
            } else if (this.lastId == id) {
                return true;
            } else if (String.valueOf(this.lastId).compareTo(String.valueOf(id)) > 0) {
                return false;
            } else {
                this.parcel.setDataPosition(this.position);
                int length = this.parcel.readInt();
                this.lastId = this.parcel.readInt();
                // Adding the length, which includes the header, puts position at the next record's
                // start, while the parcel is left at the payload of the record just read.
                this.position += length;
            }
        }
    }
}
