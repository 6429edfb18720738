// Stand-in for the mPaaS bundle-patch SDK (not served): the patch's map of renamed entries, one
// "new entry name=old entry name" a line; a patch without the file renames nothing.
package com.alipay.mpaas.bundle.diff;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DiffFileMap {
    private final Map<String, String> oldNames = new HashMap<>();

    public DiffFileMap(File ini) throws IOException {
        if (!ini.isFile()) {
            return;
        }
        for (String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                oldNames.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String getOldEntryName(String newEntryName) {
        return oldNames.get(newEntryName);
    }
}
