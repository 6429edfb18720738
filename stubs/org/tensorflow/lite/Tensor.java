// Stand-in for TensorFlow Lite (org.tensorflow:tensorflow-lite, an AAR whose native runtime does not run on
// this JVM; the models are not in the tree either): a tensor's type, shape and size.
package org.tensorflow.lite;

public final class Tensor {
    private final DataType dataType;
    private final int[] shape;

    Tensor(DataType dataType, int[] shape) {
        this.dataType = dataType;
        this.shape = shape.clone();
    }

    public DataType dataType() {
        return dataType;
    }

    public int[] shape() {
        return shape.clone();
    }

    public int numElements() {
        int n = 1;
        for (int d : shape) n *= d;
        return n;
    }

    public int numBytes() {
        return numElements() * dataType.byteSize();
    }
}
