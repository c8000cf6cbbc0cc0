/*
 * Stand-in for Tencent's MMKV, whose real package is an AAR with Android-only native code that
 * can't run on the JVM host. It keeps each store, by id, as a properties file under the folder
 * that initialize(Context) sets up, and holds only the members this app calls.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("MMKV can't read " + file, e);
            }
        }
    }

    /** Sets the folder that holds every store and returns it. */
    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + File.separator + "mmkv";
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // Every call reads the file into a new object, so two handles to one id don't see each
        // other's later writes, unlike MMKV, whose handles share one store. The mode argument is
        // ignored, so MULTI_PROCESS_MODE gives none of MMKV's cross-process locking.
        return new MMKV(new File(rootDir, mmapID));
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public synchronized boolean encode(String key, String value) {
        values.setProperty(key, value);
        return save();
    }

    public boolean encode(String key, int value) {
        return encode(key, Integer.toString(value));
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
        save();
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized long count() {
        return values.size();
    }

    private boolean save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
