// Stand-in for TensorFlow Lite (org.tensorflow:tensorflow-lite, an AAR whose native runtime does not run on
// this JVM): an interpreter with no engine behind it. It reads the tensors of the model's first subgraph
// (the TFLite flatbuffer: Model.subgraphs, SubGraph.tensors/inputs/outputs, Tensor.shape/type), so its
// inputs and outputs have the model's sizes, but it runs no operator: a run leaves the outputs as they are.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    public static class Options {
        int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }

    private final Tensor[] inputs;
    private final Tensor[] outputs;
    private boolean closed;

    /**
     * The options are ignored, so setNumThreads has no effect; TFLite passes the thread count on
     * to its native interpreter.
     */
    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) throw new IllegalArgumentException("Model ByteBuffer should not be null.");
        ByteBuffer b = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int subgraphs = ref(b, b.getInt(0), 2);
        int graph = subgraphs + 4 + b.getInt(subgraphs + 4);
        int tensors = ref(b, graph, 0);
        inputs = tensors(b, tensors, ref(b, graph, 1));
        outputs = tensors(b, tensors, ref(b, graph, 2));
    }

    /** Where field `index` of the table at `table` lies, relative to the table; 0 when absent. */
    private static int field(ByteBuffer b, int table, int index) {
        int vtable = table - b.getInt(table);
        int at = 4 + 2 * index;
        return at < b.getShort(vtable) ? b.getShort(vtable + at) : 0;
    }

    private static int ref(ByteBuffer b, int table, int index) {
        int at = table + field(b, table, index);
        return at + b.getInt(at);
    }

    private static Tensor[] tensors(ByteBuffer b, int tensors, int indices) {
        Tensor[] picked = new Tensor[b.getInt(indices)];
        for (int i = 0; i < picked.length; i++) {
            int at = tensors + 4 + 4 * b.getInt(indices + 4 + 4 * i);
            int tensor = at + b.getInt(at);
            int shape = ref(b, tensor, 0);
            int[] dims = new int[b.getInt(shape)];
            for (int d = 0; d < dims.length; d++) dims[d] = b.getInt(shape + 4 + 4 * d);
            int type = field(b, tensor, 1);
            // Any element type other than FLOAT32 throws here, whereas TFLite accepts tensors of
            // the model's other types.
            if (type != 0 && b.get(tensor + type) != 0) throw new IllegalArgumentException("only FLOAT32 tensors");
            picked[i] = new Tensor(DataType.FLOAT32, dims);
        }
        return picked;
    }

    public void allocateTensors() {
        checkNotClosed();
    }

    public int getInputTensorCount() {
        checkNotClosed();
        return inputs.length;
    }

    public int getOutputTensorCount() {
        checkNotClosed();
        return outputs.length;
    }

    public Tensor getInputTensor(int index) {
        checkNotClosed();
        if (index < 0 || index >= inputs.length) throw new IllegalArgumentException("Invalid input Tensor index: " + index);
        return inputs[index];
    }

    public Tensor getOutputTensor(int index) {
        checkNotClosed();
        if (index < 0 || index >= outputs.length) throw new IllegalArgumentException("Invalid output Tensor index: " + index);
        return outputs[index];
    }

    /**
     * Runs nothing and leaves every output buffer untouched, whereas TFLite runs the model and
     * fills each output.
     */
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
