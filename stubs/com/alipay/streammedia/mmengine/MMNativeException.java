// Stand-in for the streammedia SDK (not served): a failure of its native engine, as a code.
package com.alipay.streammedia.mmengine;

public class MMNativeException extends Exception {
    public enum NativeExceptionCode {
        RUNTIME_ERROR
    }

    public final int code;

    public MMNativeException(NativeExceptionCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = -1;
    }

    public MMNativeException(int code) {
        super("native error " + code);
        this.code = code;
    }
}
