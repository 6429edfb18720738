// Stand-in for the mPaaS framework's protobuf bundle config reader (not served): the config in that
// form is not written here, so it always answers that there is none.
package com.alipay.mobile.quinox.bundle.protobuf;

import com.alipay.mobile.quinox.bundle.IBundle;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ProtobufBundleOperator {
    private final File pluginsDir;

    public ProtobufBundleOperator(File pluginsDir, String productVersion) {
        this.pluginsDir = pluginsDir;
    }

    public void readBundlesFromCfg(List<File> files, Map<String, IBundle> bundles) throws IOException {
        throw new IOException("no protobuf bundle config in " + pluginsDir);
    }
}
