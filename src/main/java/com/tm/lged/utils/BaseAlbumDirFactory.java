/*
 * Places an album folder inside the camera folder of the device's external storage.
 */
package com.tm.lged.utils;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    // Standard storage location for digital camera files
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Plain string concatenation: with a storage root of /storage/emulated/0 and album Site,
        // the result is /storage/emulated/0/dcim/Site. The folder is not created here.
        return new File(
                Environment.getExternalStorageDirectory()
                        + CAMERA_DIR
                        + albumName);
    }
}
