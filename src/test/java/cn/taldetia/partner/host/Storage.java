/*
 * Makes Robolectric report one mounted external directory and, for the root path, space figures
 * taken from this machine's real disk.
 */
package cn.taldetia.partner.host;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The device's shared storage: one external volume, and the free space of this machine's disk for every path. */
public final class Storage
{
    private Storage()
    {
    }

    public static void mount()
    {
        ShadowEnvironment.addExternalDir("emulated");
        File disk = new File("/");
        // Byte totals are turned into StatFs blocks and capped at Integer.MAX_VALUE, since
        // registerStats takes int counts.
        int blocks = (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", blocks, free, free);
    }
}
