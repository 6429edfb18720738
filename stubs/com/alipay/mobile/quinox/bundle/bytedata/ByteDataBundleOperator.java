// Stand-in for the mPaaS framework's bundle config reader (not served): the installed bundles are
// listed in the plugins folder's "bundles.cfg", one "name=location" a line; no file throws.
package com.alipay.mobile.quinox.bundle.bytedata;

import com.alipay.mobile.quinox.bundle.IBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ByteDataBundleOperator {
    private final File cfg;

    public ByteDataBundleOperator(File pluginsDir, String productVersion) {
        this.cfg = new File(pluginsDir, "bundles.cfg");
    }

    public void readBundlesFromCfg(List<File> files, Map<String, IBundle> bundles) throws IOException {
        Properties entries = new Properties();
        try (InputStream in = new FileInputStream(cfg)) {
            entries.load(in);
        }
        for (String name : entries.stringPropertyNames()) {
            String location = entries.getProperty(name);
            bundles.put(name, () -> location);
        }
        files.add(cfg);
    }
}
