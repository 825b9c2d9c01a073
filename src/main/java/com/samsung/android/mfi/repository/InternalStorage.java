/*
 * Stores and loads single Java-serialized objects as files in the app's private files directory,
 * one file per key. deleteObject and isObjectPresent build the absolute path themselves, while
 * readObject and writeObject use Context's file helpers, which resolve the same name in the same
 * directory. Because of those helpers, a key must be a plain file name without path separators.
 */
package com.samsung.android.mfi.repository;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Handle reading/writing from internal storage object
 */
public final class InternalStorage {

    private InternalStorage() {

    }

    public static boolean deleteObject(Context context, String key) {
        // Returns false rather than throwing when the file is absent or cannot be removed.
        String pathToObject = context.getFilesDir().getAbsolutePath() + "/" + key;
        Log.d("MFIAppWidget", "InternalStorage - deleteObject() - path : " + pathToObject);
        File file = new File(pathToObject);
        return file.delete();
    }

    public static boolean isObjectPresent(Context context, String key) {
        String pathToObject = context.getFilesDir().getAbsolutePath() + "/" + key;
        Log.d("MFIAppWidget", "InternalStorage - isObjectPresent() - path : " + pathToObject);
        File file = new File(pathToObject);
        return file.exists();
    }

    public static Object readObject(Context context, String key) throws IOException,
            ClassNotFoundException {
        // Throws FileNotFoundException, which is an IOException, when no file exists for the key.
        FileInputStream fis = context.openFileInput(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            ois.close();
            return object;
        } finally {
            fis.close();
        }
    }

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE replaces any existing file, so an earlier delete is not needed for the
        // overwrite itself.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
        fos.close();
    }
}
