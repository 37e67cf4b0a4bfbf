/*
 * Stores keyed entries as groups of files in one directory and removes the least recently used
 * entries once their total bytes exceed maxSize. open scans the files oldest first and keeps the
 * entries whose value files all exist. It deletes leftover .tmp files, and on a version mismatch
 * every value file, then trims. Each Editor writes .tmp files, and commit renames them under the
 * cache lock. get stamps the file times, so the order of use survives a reopen. A key held in
 * editing stays locked until its commit runs, and trimming skips it.
 */
package com.elmevia.data.cache.lru;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A size-bounded cache of entries in a directory, each entry holding valueCount values. Value i of
 * key k is the file "k.i"; an edit writes "k.i.tmp" files and commit renames them. The order of
 * use is kept in the files' modification times, so it survives a new open; when the values
 * outgrow maxSize the least recently used entries are removed. A file "version" holds appVersion
 * and valueCount: entries written under other ones are dropped on open.
 */
public final class DiskLruCache {
    /**
     * Group 1 is the key, group 2 the value index and group 3 the .tmp mark, so "a.b.1.tmp" gives
     * key "a.b" and index 1. The version file has no dot-number suffix and never matches.
     */
    private static final Pattern VALUE_FILE = Pattern.compile("(.+)\\.(\\d+)(\\.tmp)?");
    private static final String VERSION_FILE = "version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** Complete entries, least recently used first. */
    private final LinkedHashMap<String, Boolean> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Holds the keys that have an open Editor. edit adds a key and only commit removes it, so an
     * editor that is never committed keeps its key locked.
     */
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File versionFile = new File(directory, VERSION_FILE);
        // The stored text is appVersion and valueCount joined by a comma: app version 3 with 2
        // values gives "3,2". A change in either counts as a new version.
        String version = appVersion + "," + valueCount;
        boolean sameVersion = version.equals(readString(versionFile));
        File[] files = directory.listFiles();
        // With the oldest files first, later puts into the access-ordered map land nearer its end,
        // so each key's place follows its most recently modified value file.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            Matcher m = VALUE_FILE.matcher(file.getName());
            if (!m.matches()) {
                continue;
            }
            // Temp files are leftovers of edits that were never committed, so they are removed
            // whatever the version.
            if (!sameVersion || m.group(3) != null) {
                file.delete();
            } else if (cache.isComplete(m.group(1))) {
                // The put repeats once for each value file of a key, and each repeat only moves
                // the key further back in the order of use.
                cache.entries.put(m.group(1), Boolean.TRUE);
            }
        }
        if (!sameVersion) {
            OutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        cache.trimToSize();
        return cache;
    }

    /**
     * Returns an editor for the entry, or null while another edit of it is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    /**
     * Returns the entry's values, or null when it is absent. Reading counts as a use.
     */
    public synchronized Snapshot get(String key) throws IOException {
        if (entries.get(key) == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            // Every value file gets the same new time, so this read still counts after a reopen,
            // which rebuilds the order from modification times.
            valueFile(key, i, false).setLastModified(now);
        }
        return new Snapshot(key);
    }

    /**
     * The bytes the entries' values take.
     */
    public synchronized long size() {
        long size = 0;
        for (String key : entries.keySet()) {
            for (int i = 0; i < valueCount; i++) {
                size += valueFile(key, i, false).length();
            }
        }
        return size;
    }

    /**
     * Deletes the cache's directory with everything in it.
     */
    public synchronized void delete() throws IOException {
        entries.clear();
        deleteContents(directory);
        if (!directory.delete() && directory.exists()) {
            throw new IOException("failed to delete " + directory);
        }
    }

    private File valueFile(String key, int index, boolean dirty) {
        return new File(directory, key + "." + index + (dirty ? ".tmp" : ""));
    }

    private boolean isComplete(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!valueFile(key, i, false).isFile()) {
                return false;
            }
        }
        return true;
    }

    private void trimToSize() {
        Iterator<String> eldest = entries.keySet().iterator();
        // Runs eldest first and passes over keys under edit, so the loop can end still above
        // maxSize when only edited entries remain.
        while (size() > maxSize && eldest.hasNext()) {
            String key = eldest.next();
            if (editing.contains(key)) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                valueFile(key, i, false).delete();
            }
            eldest.remove();
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    private static String readString(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length once. The loop stops at end of stream, so a
            // file that shrank meanwhile yields only the bytes that were read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes the values of one entry; they replace the old ones on commit.
     */
    public final class Editor {
        private final String key;
        private final Set<Integer> written = new HashSet<>();

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("index " + index + " of " + valueCount);
            }
            // The index is recorded so commit knows which .tmp files to rename. Opening the same
            // index again truncates its .tmp file.
            written.add(index);
            return new FileOutputStream(valueFile(key, index, true));
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                try {
                    for (int i = 0; i < valueCount; i++) {
                        // Each index must either be written in this edit or exist from an earlier
                        // commit, so the first edit of a key has to write all valueCount values.
                        if (!written.contains(i) && !valueFile(key, i, false).isFile()) {
                            throw new IOException("entry " + key + " has no value " + i);
                        }
                    }
                    for (int i : written) {
                        File clean = valueFile(key, i, false);
                        // The old file is deleted first because File.renameTo does not replace an
                        // existing file on every platform.
                        clean.delete();
                        if (!valueFile(key, i, true).renameTo(clean)) {
                            throw new IOException("failed to write " + clean);
                        }
                    }
                    entries.put(key, Boolean.TRUE);
                } finally {
                    // Runs on success and on failure: leftover .tmp files are removed and the key
                    // is unlocked, so a failed commit still allows a new edit.
                    for (int i : written) {
                        valueFile(key, i, true).delete();
                    }
                    editing.remove(key);
                }
                // Trimming comes after the put, so the new entry is the most recent one and is
                // evicted last.
                trimToSize();
            }
        }
    }

    /**
     * The values of an entry; each is read from its file when asked for.
     */
    public final class Snapshot {
        private final String key;

        private Snapshot(String key) {
            this.key = key;
        }

        public String getString(int index) throws IOException {
            // Each call reads the file afresh, so a commit made between calls is seen. A missing
            // file gives null.
            return readString(valueFile(key, index, false));
        }
    }
}
