package app.cache2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of entries on disk. Each entry has valueCount values, stored as the files
 * "name.i" in the cache folder; written values go to "name.i.tmp" and replace the old ones on
 * commit. When the folder holds more than maxSize bytes, the least recently used entries are
 * deleted. With hash set, file names are the MD5 of the key, so any key (a URL) can be used.
 */
public final class DiskLruCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final boolean hash;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    private long size;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize, boolean hash) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.hash = hash;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, boolean hash) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize, hash);
        cache.readEntries();
        return cache;
    }

    /** Rebuilds the entry list from the folder, oldest first, and drops unfinished writes. */
    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".tmp")) {
                f.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String entry = name.substring(0, dot);
            Long length = entries.get(entry);
            entries.put(entry, (length == null ? 0 : length) + f.length());
            size += f.length();
        }
    }

    private String fileName(String key) {
        if (!hash) {
            return key;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private File valueFile(String name, int index) {
        return new File(directory, name + "." + index);
    }

    /** Number of bytes the cache holds. */
    public synchronized long size() {
        return size;
    }

    /** The entry's values, or null when it is not cached. */
    public synchronized Snapshot get(String key) throws IOException {
        String name = fileName(key);
        if (entries.get(name) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(valueFile(name, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        valueFile(name, 0).setLastModified(System.currentTimeMillis());
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) {
        return new Editor(fileName(key));
    }

    /** Values are written straight to their files, so there is nothing buffered to write. */
    public synchronized void flush() {
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        long oldLength = entries.containsKey(editor.name) ? entries.get(editor.name) : 0;
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                new File(directory, editor.name + "." + i + ".tmp").delete();
            }
            return;
        }
        long newLength = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, editor.name + "." + i + ".tmp");
            File target = valueFile(editor.name, i);
            if (tmp.exists()) {
                target.delete();
                tmp.renameTo(target);
            }
            newLength += target.length();
        }
        entries.put(editor.name, newLength);
        size += newLength - oldLength;
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            for (int i = 0; i < valueCount; i++) {
                valueFile(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            it.remove();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    public final class Editor {
        private final String name;
        private final ArrayList<OutputStream> outs = new ArrayList<>();

        private Editor(String name) {
            this.name = name;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            OutputStream out = new FileOutputStream(new File(directory, name + "." + index + ".tmp"));
            outs.add(out);
            return out;
        }

        public void commit() throws IOException {
            closeAll();
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            closeAll();
            completeEdit(this, false);
        }

        private void closeAll() {
            for (OutputStream out : outs) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            outs.clear();
        }
    }
}
