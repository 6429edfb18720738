package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import app.strings.StringHelper;

/**
 * Writes length-prefixed records into a Parcel and can seek forward through them. Each record has
 * an 8-byte header, a length int then an id int.
 */
public class ParcelDataWriter extends ParcelWriterBase {
    public final int dataSize;
    public final String indent;
    public int lastValue;
    public final Parcel parcel;
    public int position;
    public final SparseIntArray positions;
    public final int startPosition;
    public int currentId;


    public ParcelDataWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<java.lang.String, java.lang.reflect.Method>(), new ArrayMap<java.lang.String , java.lang.reflect.Method>(), new ArrayMap<java.lang.String , java.lang.Class>());
    }

    public ParcelDataWriter(Parcel parcel, int startPosition, int dataSize, String indent, ArrayMap<java.lang.String, java.lang.reflect.Method> readMethodCache, ArrayMap<java.lang.String , java.lang.reflect.Method> writeMethodCache, ArrayMap<java.lang.String , java.lang.Class> classCache) {
        super(readMethodCache, writeMethodCache, classCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.dataSize = dataSize;
        this.positions = new SparseIntArray();
        this.currentId = -1;
        this.position = startPosition;
        this.lastValue = -1;
        this.indent = indent;
    }

    @Override
    public void closeRecord() {
        // A negative currentId means no record is open, so there is nothing to patch.
        int i = this.currentId;
        if (i >= 0) {
            int start = this.positions.get(i);
            int dataPosition = this.parcel.dataPosition();
            // Goes back to the length slot reserved by beginRecord, writes the record size, then
            // restores the write position. For example, a record starting at 100 and ending at 140
            // gets length 40, header included.
            this.parcel.setDataPosition(start);
            this.parcel.writeInt(dataPosition - start);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public ParcelWriterBase fork() {
        Parcel current = this.parcel;
        // The child starts at the current parcel position. Its end bound is dataSize if this
        // writer has not moved yet, otherwise its current position. Its indent grows by two
        // spaces.
        return new ParcelDataWriter(current, current.dataPosition(), this.position == this.startPosition ? this.dataSize : this.position, StringHelper.appendTwoStrings(new StringBuilder(), this.indent , "  "), readMethodCache, writeMethodCache, classCache);
    }

    @Override
    public void beginRecord(int i) {
        // Closes the previous record first, so its length is filled in before a new header is
        // written.
        closeRecord();
        this.currentId = i;
        this.positions.put(i, this.parcel.dataPosition());
        // Placeholder for the length, overwritten by closeRecord.
        this.parcel.writeInt(0);
        this.parcel.writeInt(i);
    }

    @Override
    public boolean seek(int i) {
        // Walks headers from position, jumping by each stored length, until the id matches, the
        // data runs out, or the last id sorts past the target.
        while (true) {
            int pos = this.position;
            if (pos >= this.dataSize) {
                if (this.lastValue != i) {
                    return false;
                }
                return true;
            } else if (this.lastValue == i) {
                return true;
            } else if (String.valueOf(this.lastValue).compareTo(String.valueOf(i)) > 0) {
                return false;
            } else {
                this.parcel.setDataPosition(this.position);
                int readInt = this.parcel.readInt();
                this.lastValue = this.parcel.readInt();
                this.position += readInt;
            }
        }
    }
}
