// Stand-in for the mPaaS bundle-patch SDK (not served): a zip's entry records, comment, md5 and
// compression level, a Wire 1.x message (the fields stay assignable, as ZipHandler writes them).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * The builder's entries list is kept as the same object, null included, where a Wire 1.x generated
 * message holds an unmodifiable copy; equals and hashCode are not overridden either.
 */
public final class ZipFileRecord extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED, messageType = ZipEntryRecord.class) public List<ZipEntryRecord> entries;
    @ProtoField(tag = 2, type = Datatype.STRING) public String comment;
    @ProtoField(tag = 3, type = Datatype.STRING) public String md5;
    @ProtoField(tag = 4, type = Datatype.INT32) public Integer level;

    public ZipFileRecord() {
    }

    private ZipFileRecord(Builder builder) {
        entries = builder.entries;
        comment = builder.comment;
        md5 = builder.md5;
        level = builder.level;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ZipFileRecord> {
        public List<ZipEntryRecord> entries;
        public String comment;
        public String md5;
        public Integer level;

        public Builder entries(List<ZipEntryRecord> entries) {
            this.entries = entries;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder level(Integer level) {
            this.level = level;
            return this;
        }

        @Override
        public ZipFileRecord build() {
            return new ZipFileRecord(this);
        }
    }
}
