// Stand-in for TensorFlow Lite (org.tensorflow:tensorflow-lite, an AAR whose native runtime does not run on
// this JVM; the models are not in the tree either): tensor element types.
package org.tensorflow.lite;

/**
 * Lacks several TFLite element types, such as STRING and BOOL.
 */
public enum DataType {
    FLOAT32(4),
    INT32(4),
    UINT8(1),
    INT64(8),
    INT8(1);

    private final int byteSize;

    DataType(int byteSize) {
        this.byteSize = byteSize;
    }

    public int byteSize() {
        return byteSize;
    }
}
