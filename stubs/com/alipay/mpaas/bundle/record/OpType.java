// Stand-in for the mPaaS bundle-patch SDK (not served): what a patch does to an entry.
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.ProtoEnum;

public enum OpType implements ProtoEnum {
    REMOVE(0), ADD(1), CHANGE(2), NOCHANGE(3);

    private final int value;

    OpType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
