/*
 * Saves and loads Java-serialized objects as private files in the app's internal storage, one file
 * per key, so readObject only finds what writeObject stored under the same key string; fileExists
 * and deleteCache look up that same per-key file.
 */
package com.tm.lged.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheThis {

private CacheThis()
{

}
public static void writeObject(Context context, String key, Object object)
        throws IOException {
    // MODE_PRIVATE replaces any earlier file under this key rather than appending to it.
    FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
    ObjectOutputStream oos = new ObjectOutputStream(fos);
    oos.writeObject(object);
    oos.flush();
    oos.close();
    fos.close();
}

public static Object readObject(Context context, String key)
        throws IOException, ClassNotFoundException {
    FileInputStream fis = context.openFileInput(key);
    ObjectInputStream ois = new ObjectInputStream(fis);
    Object object = ois.readObject();
    fis.close();
    return object;
}

public static boolean fileExists(Context context, String key) {
    File file = context.getFileStreamPath(key);
    return file != null && file.exists();
}

public static void deleteCache(Context context, String key) {
    try {
        // Any failure is swallowed, so deleting an absent or unremovable key never throws and does
        // nothing.
        if (fileExists(context, key))
            context.deleteFile(key);
    } catch (Exception e) {
    }
}

}
