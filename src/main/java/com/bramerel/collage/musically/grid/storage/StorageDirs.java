package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import dev.photo.collage.frame.R;

/**
 * Builds the app's directory path on external storage.
 */
public class StorageDirs {

    /**
     * The directory string is appended with no separator, so it must begin with one to name a
     * subdirectory.
     */
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString()
                + context.getString(R.string.directory);
    }

}
