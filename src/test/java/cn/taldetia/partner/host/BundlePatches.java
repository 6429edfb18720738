/*
 * Builds the server-side pieces a bundle update test needs: zip and unzip turn name/content maps
 * into zip bytes and back, and patch compares a new zip entry by entry against an old release's
 * map. patch writes the new zip into the work folder, lets ZipHandler extract it and describe its
 * entries, marks each entry ADD, NOCHANGE or CHANGE, and zips the entry records together with the
 * data each marked entry needs. A changed entry that is itself a zip recurses, so its data is a
 * whole nested patch archive rather than a bsdiff.
 */
package cn.taldetia.partner.host;

import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.OpType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.alipay.mpaas.bundle.zip.ZipHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

/**
 * The server's part of a bundle diff, for the runs and tests: zips made from name/content maps, and a
 * patch archive (entry_records.pb plus the data of each entry) from an old release's entries to a
 * new zip: ADD carries the new content, CHANGE a bsdiff patch, or a nested patch for a nested zip.
 */
public final class BundlePatches
{
    /**
     * Entries go in the map's iteration order; with a fixed timestamp on every entry and maximum
     * compression, the output depends on the names and contents and not on the clock.
     */
    public static byte[] zip(Map<String, byte[]> entries) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes))
        {
            out.setLevel(9);
            for (Map.Entry<String, byte[]> entry : entries.entrySet())
            {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(1_700_000_000_000L);
                out.putNextEntry(zipEntry);
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Entries come back in archive order; a repeated name keeps the content of its last entry, and
     * a directory entry maps to an empty array.
     */
    public static Map<String, byte[]> unzip(byte[] zip) throws IOException
    {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /** The patch that turns a release with oldEntries into newZip. */
    public static byte[] patch(Map<String, byte[]> oldEntries, byte[] newZip, File work) throws Exception
    {
        // Each name takes its own nanoTime reading, so repeated and nested calls sharing one work
        // folder extract to different places.
        File newFile = new File(work, "new-" + System.nanoTime() + ".zip");
        File newDir = new File(work, "new-" + System.nanoTime());
        Files.write(newFile.toPath(), newZip);
        ZipFileRecord record = new ZipHandler().unzip(newFile, newDir);
        record.level = 9;
        Map<String, byte[]> data = new LinkedHashMap<>();
        for (ZipEntryRecord entry : record.entries)
        {
            byte[] newBytes = Files.readAllBytes(new File(newDir, entry.name).toPath());
            byte[] oldBytes = oldEntries.get(entry.name);
            // An entry absent from the old release is ADD and carries its full new bytes.
            if (oldBytes == null)
            {
                entry.opType = OpType.ADD;
                data.put(entry.name, newBytes);
            }
            else if (Arrays.equals(oldBytes, newBytes))
            {
                entry.opType = OpType.NOCHANGE;
            }
            else
            {
                entry.opType = OpType.CHANGE;
                // The data sits under the entry's own name; for a nested zip it is
                // patch(unzip(old), new), an archive with its own entry_records.pb.
                data.put(entry.name, entry.entryType == EntryType.ZIP ? patch(unzip(oldBytes), newBytes, work) : bsdiff(oldBytes, newBytes));
            }
        }
        Map<String, byte[]> patch = new LinkedHashMap<>();
        // entry_records.pb goes first, then the data entries in record order; the records are
        // serialized only after the loop, so they carry every opType set above.
        patch.put("entry_records.pb", record.toByteArray());
        patch.putAll(data);
        return zip(patch);
    }

    /**
     * Runs jbsdiff over the two arrays in memory and returns the patch bytes.
     */
    public static byte[] bsdiff(byte[] oldBytes, byte[] newBytes) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(oldBytes, newBytes, out);
        return out.toByteArray();
    }
}
