// Stand-in for TensorFlow Lite (org.tensorflow:tensorflow-lite, an AAR whose native runtime does not run on
// this JVM; the models are not in the tree either): an interpreter with no
// engine behind it. It reads nothing from the model, so it has no input or output tensors, and a run
// leaves the outputs as they are.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    public static class Options {
        int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }

    private boolean closed;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) throw new IllegalArgumentException("Model ByteBuffer should not be null.");
    }

    public void allocateTensors() {
        checkNotClosed();
    }

    public int getInputTensorCount() {
        checkNotClosed();
        return 0;
    }

    public int getOutputTensorCount() {
        checkNotClosed();
        return 0;
    }

    public Tensor getInputTensor(int index) {
        checkNotClosed();
        throw new IllegalArgumentException("Invalid input Tensor index: " + index);
    }

    public Tensor getOutputTensor(int index) {
        checkNotClosed();
        throw new IllegalArgumentException("Invalid output Tensor index: " + index);
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        checkNotClosed();
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkNotClosed() {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }
}
