/*
 * Stores each cache entry in one file per key under the root directory and keeps an in-memory
 * index, mEntries, of key to file length plus their running total mTotalSize. initialize fills the
 * index by reading only the magic number and key of each file, so it must run before get can find
 * entries written earlier; get reads the whole file on demand and put writes it, then prunes files
 * and index down to the size limit. A file holds, in order, the magic int, the key, the ETag,
 * serverDate, ttl and softTtl, the header count and pairs, then the data length and bytes. Every
 * public method besides the constructors is synchronized on the cache.
 */
package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.Cache;
import com.evvenix.support.component.volley.Log2;
import com.evvenix.support.component.volley.callback.ResponseCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that keeps each entry in its own file of the given directory, dropping the least
 * recently used entries when the total size passes the limit (5 MB by default).
 */
public class DiskBasedCache implements Cache {

    private static final int DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;

    /**
     * Written first in every file; initialize deletes files that do not start with it and get
     * returns null for them.
     */
    private static final int CACHE_MAGIC = 0x20150306;

    /** Entry sizes by key, in access order. */
    private final Map<String, Long> mEntries = new LinkedHashMap<String, Long>(16, .75f, true);

    /**
     * Sum of the lengths in mEntries; it is compared with the limit only after a put.
     */
    private long mTotalSize = 0;

    private final File mRootDirectory;

    private final int mMaxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_DISK_USAGE_BYTES);
    }

    @Override
    public synchronized void clear() {
        // listFiles is null when the directory is missing or unreadable. Every file in the
        // directory is deleted, whatever wrote it.
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mEntries.clear();
        mTotalSize = 0;
    }

    @Override
    public synchronized ResponseCallback get(String key) {
        // Keys missing from the index never touch the disk, so a file from an earlier run stays
        // invisible until initialize has indexed it.
        if (!mEntries.containsKey(key)) {
            return null;
        }
        File file = getFileForKey(key);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Two keys can map to one file name; the stored key then differs and the other key's
            // entry is not returned, while the file is left in place.
            if (in.readInt() != CACHE_MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            ResponseCallback entry = new ResponseCallback();
            String etag = in.readUTF();
            // An empty ETag is a null that put wrote as "", so it is read back as null.
            entry.etag = etag.length() == 0 ? null : etag;
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int headerCount = in.readInt();
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 0; i < headerCount; i++) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            entry.data = data;
            return entry;
        } catch (IOException e) {
            Log2.debug("%s: %s", file.getAbsolutePath(), e.toString());
            remove(key);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Registers the entries already on disk; they are read on demand. */
    @Override
    public synchronized void initialize() {
        // A new directory has nothing to index; failing to create it is only logged.
        if (!mRootDirectory.exists()) {
            if (!mRootDirectory.mkdirs()) {
                Log2.error("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            }
            return;
        }
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                if (in.readInt() == CACHE_MAGIC) {
                    // Only the magic and key are read, and the index size is the whole file
                    // length. No pruning happens here, so the total can exceed the limit until the
                    // next put.
                    putEntry(in.readUTF(), file.length());
                } else {
                    file.delete();
                }
            } catch (IOException e) {
                file.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public synchronized void put(String key, ResponseCallback entry) {
        if (!mRootDirectory.exists()) {
            // Recreates the directory if it was removed after initialize.
            mRootDirectory.mkdirs();
        }
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(CACHE_MAGIC);
            out.writeUTF(key);
            // writeUTF throws on null, so a null ETag or header value is written as ""; a string
            // over 65535 encoded bytes throws UTFDataFormatException and ends in the catch below.
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue() == null ? "" : header.getValue());
                }
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            // A failed write leaves no partial file and no index update; any earlier index entry
            // for the key stays, and its next get fails to open the file and removes it.
            file.delete();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The recorded size is the whole file, headers included, not just the data length.
        putEntry(key, file.length());
        pruneIfNeeded();
    }

    @Override
    public synchronized void remove(String key) {
        // The file is deleted even when the key is not indexed.
        getFileForKey(key).delete();
        Long size = mEntries.remove(key);
        if (size != null) {
            mTotalSize -= size;
        }
    }

    /** One file per key, named by the key's hash halves so the name is stable and short. */
    private File getFileForKey(String key) {
        // Example: key "abcd" splits into "ab" and "cd", whose hash codes 3105 and 3169 give the
        // file name "31053169"; a negative hash code adds a minus sign.
        int firstHalfLength = key.length() / 2;
        String name = String.valueOf(key.substring(0, firstHalfLength).hashCode())
                + String.valueOf(key.substring(firstHalfLength).hashCode());
        return new File(mRootDirectory, name);
    }

    private void putEntry(String key, long size) {
        // A put on the access-ordered map moves the key to the most recent end; a replaced size is
        // subtracted so the total counts each key once.
        Long old = mEntries.put(key, size);
        if (old != null) {
            mTotalSize -= old;
        }
        mTotalSize += size;
    }

    /**
     * Evicts from the least recent end of mEntries, whose order only putEntry updates, until the
     * total fits. Example: limit 100 with A (60) then B (50) indexed gives 110, so A's file and
     * entry go and the total falls to 50. An entry larger than the limit on its own is evicted
     * last, after every other entry.
     */
    private void pruneIfNeeded() {
        Iterator<Map.Entry<String, Long>> iterator = mEntries.entrySet().iterator();
        while (mTotalSize > mMaxCacheSizeInBytes && iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            getFileForKey(entry.getKey()).delete();
            mTotalSize -= entry.getValue();
            iterator.remove();
        }
    }
}
