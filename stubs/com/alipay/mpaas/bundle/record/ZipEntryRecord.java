// Stand-in for the mPaaS bundle-patch SDK (not served): one zip entry's metadata, a Wire 1.x message
// (the fields stay assignable, as ZipHandler and the patchers write them).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Neither equals nor hashCode is overridden, so two records with the same field values still
 * compare unequal, unlike Wire 1.x generated messages, which compare every field.
 */
public final class ZipEntryRecord extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING) public String name;
    @ProtoField(tag = 2, type = Datatype.ENUM) public EntryType entryType;
    @ProtoField(tag = 3, type = Datatype.ENUM) public OpType opType;
    @ProtoField(tag = 4, type = Datatype.STRING) public String md5;
    @ProtoField(tag = 5, type = Datatype.STRING) public String comment;
    @ProtoField(tag = 6, type = Datatype.INT64) public Long time;
    @ProtoField(tag = 7, type = Datatype.INT64) public Long crc;
    @ProtoField(tag = 8, type = Datatype.INT64) public Long size;
    @ProtoField(tag = 9, type = Datatype.INT64) public Long compressedSize;
    @ProtoField(tag = 10, type = Datatype.INT32) public Integer method;
    @ProtoField(tag = 11, type = Datatype.INT32) public Integer flag;
    @ProtoField(tag = 12, type = Datatype.BYTES) public ByteString extra;

    public ZipEntryRecord() {
    }

    private ZipEntryRecord(Builder builder) {
        name = builder.name;
        entryType = builder.entryType;
        opType = builder.opType;
        md5 = builder.md5;
        comment = builder.comment;
        time = builder.time;
        crc = builder.crc;
        size = builder.size;
        compressedSize = builder.compressedSize;
        method = builder.method;
        flag = builder.flag;
        extra = builder.extra;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ZipEntryRecord> {
        public String name;
        public EntryType entryType;
        public OpType opType;
        public String md5;
        public String comment;
        public Long time;
        public Long crc;
        public Long size;
        public Long compressedSize;
        public Integer method;
        public Integer flag;
        public ByteString extra;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder entryType(EntryType entryType) {
            this.entryType = entryType;
            return this;
        }

        public Builder opType(OpType opType) {
            this.opType = opType;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder time(Long time) {
            this.time = time;
            return this;
        }

        public Builder crc(Long crc) {
            this.crc = crc;
            return this;
        }

        public Builder size(Long size) {
            this.size = size;
            return this;
        }

        public Builder compressedSize(Long compressedSize) {
            this.compressedSize = compressedSize;
            return this;
        }

        public Builder method(Integer method) {
            this.method = method;
            return this;
        }

        public Builder flag(Integer flag) {
            this.flag = flag;
            return this;
        }

        public Builder extra(ByteString extra) {
            this.extra = extra;
            return this;
        }

        @Override
        public ZipEntryRecord build() {
            return new ZipEntryRecord(this);
        }
    }
}
