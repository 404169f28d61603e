/*
 * Stores Java-serialized objects on disk through a DiskLruCache journal kept in a named directory
 * under the app's cache location. When key mapping is on, each caller key is first translated to a
 * generated key through keyMap. loadMap fills keyMap from map_to_key.txt at construction, and
 * appendMapping extends it on each new put. contains, get and put all resolve keys this way before
 * they touch the journal. put serializes a value through writeValue into stream 0 of an entry, and
 * get reads stream 0 back with ObjectInputStream.
 */
package app.cache2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

public class DiskCache {

    /**
     * Static, so a single lock guards map-file appends and loads across every DiskCache instance,
     * even ones over different directories.
     */
    public static final Object LOCK = new Object();
    /**
     * Maps each original caller key to its generated journal key. It becomes null if loadMap hits
     * an IOException; after that, with mapping on, contains and get find nothing and put writes
     * nothing.
     */
    public HashMap keyMap = new HashMap();
    public DiskLruCache journal;
    public boolean useKeyMap;
    public File mapFile;

    public DiskCache(Context context, String name, long maxSize, boolean useKeyMap) {
        this(context, name, maxSize, true, useKeyMap);
    }

    public DiskCache(Context context, String cacheDirName, long maxSize, boolean hash, boolean useKeyMap) {
        // With no context or an empty name the constructor returns early, leaving journal and
        // mapFile null and useKeyMap false.
        if ((context == null) || (TextUtils.isEmpty(cacheDirName))) {
            return;
        }
        try {

            File cacheDir = getCacheDirectory(context, cacheDirName);

            this.journal = DiskLruCache.open(cacheDir, 1, 1, maxSize, hash);
            this.useKeyMap = useKeyMap;
            if (this.useKeyMap) {
                this.mapFile = new File(cacheDir, "map_to_key.txt");
                // A missing map file is created empty; an existing one is read so earlier mappings
                // survive a restart.
                if (!this.mapFile.exists()) {
                    this.mapFile.createNewFile();
                } else {
                    loadMap();
                }
            }
        } catch (IOException e) {
            // The IOException is only printed and the instance is still returned, with any field
            // not yet reached left at its default.
            e.printStackTrace();
        }
    }

    public static long calculateMaxSize() {
        // This 10 MiB default is used when StatFs rejects the path.
        long maxSize = 10485760L;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockCount = statFs.getBlockCountLong();
            long blockSize = statFs.getBlockSizeLong();
            // Two percent of the volume's total bytes; for example, a 512 MiB volume gives
            // 536870912 / 50 = 10737418.
            maxSize = blockCount * blockSize / 50L;
        } catch (IllegalArgumentException e) {
            // keep the default size
        }
        // Clamped to the range 5 MiB to 25 MiB. A 64 GiB volume's 2% (about 1.37 GB) becomes
        // 26214400, and a 100 MiB volume's 2097152 becomes 5242880.
        return Math.max(5242880L, Math.min(maxSize, 26214400L));
    }

    /**
     * Appends a "generated: original" line to the map file and records original to generated in
     * keyMap. It returns false if the map file is gone or the write fails, and in that case keyMap
     * is unchanged. If keyMap is null the line is still written and true is returned.
     */
    public final boolean appendMapping(String key, String origKey) {
        boolean appendResult = false;

        try {
            if (this.mapFile.exists()) {
                synchronized (LOCK) {
                    FileWriter writer = new FileWriter(this.mapFile.getAbsoluteFile(), true);
                    try {
                        // The ": " separator matches loadMap's split, which uses a limit of 2, so
                        // an original key containing ": " still reloads intact. Keys must hold no
                        // line break for the pair to be read back as written.
                        writer.write(key + ": " + origKey + "\n");
                    } finally {
                        writer.close();
                    }
                    if (this.keyMap != null) {
                        this.keyMap.put(origKey, key);
                    }
                }
                appendResult = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appendResult;
    }

    /**
     * 是否存在.
     */
    public boolean contains(String key) {

        boolean contains = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            String finalKey = key;
            // With mapping on, an unmapped key resolves to null and so counts as absent without
            // any journal lookup.
            if (this.useKeyMap) {
                finalKey = null;
                if ((this.mapFile.exists()) && (this.keyMap != null))
                    finalKey = (String) this.keyMap.get(key);
            }
            // An empty journal (size 0) short-circuits to false; the finally block still runs but
            // has no snapshot to close.
            if ((TextUtils.isEmpty(finalKey)) || (this.journal == null) || (this.journal.size()<=0)) {
                return false;
            }
            snapshot = this.journal.get(finalKey);
            contains = snapshot !=null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contains;
    }

    public final String generateKey() {
        // Joins a DiskCacheUtil.randomInt(1, 9999) result and the current epoch milliseconds with
        // an underscore, such as "42_" followed by the millisecond count. That form holds no ": ",
        // so it splits cleanly in loadMap.
        return DiskCacheUtil.randomInt(1, 9999) + "_" + new Date().getTime();
    }

    public final File getCacheDirectory(Context context, String cacheDirName) {
        String cacheDir;
        // External cache is used when storage is mounted, or when it is not removable even if
        // unmounted; only removable, unmounted storage falls back to the internal cache dir.
        if (("mounted".equals(Environment.getExternalStorageState())) || (!DiskCacheUtil.isExternalStorageRemovable())) {
            cacheDir = DiskCacheUtil.getExternalCacheDir(context).getPath();
        } else {
            cacheDir = context.getCacheDir().getPath();
        }
        // Only builds the path to the named subdirectory; nothing here creates it.
        return new File(cacheDir + File.separator +  cacheDirName);
    }

    /**
     * get the object by key.
     */
    public Object get(String key) {
        Object resultObj = null;
        DiskLruCache.Snapshot snapshot = null;

        try {
            String finalKey = key;
            // With mapping on, an unmapped key leaves snapshot null, so get returns null without
            // reading.
            if (this.useKeyMap) {
                finalKey = null;
                if ((this.mapFile.exists()) && (this.keyMap != null))
                    finalKey = (String) this.keyMap.get(key);
            }
            if (!TextUtils.isEmpty(finalKey)) {
                snapshot = this.journal.get(finalKey);
            }
            if (snapshot == null)
                return null;

            InputStream is = snapshot.getInputStream(0);
            ObjectInputStream ois = new ObjectInputStream(is);
            // Reads entry stream 0, the same index writeValue writes. Any failure here, including
            // a ClassNotFoundException or a corrupt stream, is printed and yields null.
            resultObj = ois.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return resultObj;
    }

    /**
     * put the object by key.
     */
    public void put(String key, Object value) {
        DiskLruCache.Editor editor = null;
        Object finalKey = key;
        try {
            if (this.useKeyMap) {
                finalKey = null;
                if ((this.mapFile.exists()) && (this.keyMap != null)) {
                    if (!TextUtils.isEmpty(key)) {
                        finalKey = (String) this.keyMap.get(key);
                        // A key with no mapping gets a generated key, which is persisted before
                        // the value is written. If persisting fails, finalKey is cleared and
                        // nothing is stored.
                        if (finalKey == null) {
                            finalKey = generateKey();
                            // Add to the file and keyMap.
                            if (!appendMapping((String) finalKey, key))
                                finalKey = null;
                        }
                    }
                }
            }

            // An empty key, or a null finalKey from a missing map file or a null keyMap, skips the
            // edit.
            if (!TextUtils.isEmpty((CharSequence) finalKey)) {
                editor = this.journal.edit((String) finalKey);
            }

            if (editor != null) {
                    // A non-Serializable value makes writeObject throw NotSerializableException,
                    // an IOException, which lands in the catch below and aborts the edit. A
                    // mapping appended just before such a failure stays in the map file, so a
                    // later get for that key returns null.
                    if (writeValue(value, editor)) {
                        this.journal.flush();
                        editor.commit();
                    } else
                        editor.abort();
            } else {
                return;
            }

        } catch (IOException e) {
            // Abort failures are swallowed, so an IOException from the abort does not escape put.
            if (editor != null)
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
        }
    }

    /**
     * Load the file to memory.
     */
    public final void loadMap() {
        BufferedReader reader = null;

        Object fileInputStream = null;
        try {
            if (this.mapFile.exists()) {
                synchronized (LOCK) {
                    fileInputStream = new FileInputStream(this.mapFile);
                    reader = new BufferedReader(new InputStreamReader((InputStream) fileInputStream));

                    String line = reader.readLine();
                    while (line != null) {
                        // Splits at the first colon followed by whitespace; for example, "42_123:
                        // user/profile" maps "user/profile" to "42_123". Lines without that
                        // separator are skipped, and a repeated original key keeps the mapping
                        // from its last line.
                        String[] mapArray = line.split(":\\s", 2);
                        if (mapArray.length > 1) {
                            this.keyMap.put(mapArray[1], mapArray[0]);
                        }
                        line = reader.readLine();
                    }
                }
            }
        } catch (IOException e) {
            // A read failure drops the whole map rather than keeping a partial one.
            this.keyMap = null;
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    // Closing the reader also closes the FileInputStream it wraps.
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param value    Store the data
     * @return boolean write successful
     */
    public final boolean writeValue(Object value, DiskLruCache.Editor outStream) throws IOException {
        boolean success = false;
        Object objectOutputStream = null;
        try {
            // Buffers writes to the editor's stream 0 in chunks of 8192 bytes.
            objectOutputStream = new BufferedOutputStream(outStream.newOutputStream(0), 8192);
            ObjectOutputStream oos = new ObjectOutputStream((OutputStream) objectOutputStream);
            oos.writeObject(value);
            success = true;
        } finally {
            // The finally block closes the buffered stream whether or not writeObject succeeded. A
            // close failure is printed and does not change the result, while an exception from
            // writeObject still reaches the caller.
            if (objectOutputStream != null) {
                try {
                    ((OutputStream) objectOutputStream).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

}
