/*
 * Reads cached images by file name from the same faces directory FileDownloader writes to.
 * cacheExists lets a caller test for a file before loadBitmap decodes it.
 */
package com.taltetro.mystudiolib.httputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltetro.mystudiolib.httpbase.StoragePaths;

import java.io.File;

public class DiskCache {


    public static Bitmap loadBitmap(String filename) {
        String path = StoragePaths.facesDir + "/" + filename;
        File img_file = new File(path);

        if (!img_file.exists()) {
            // A missing file yields null rather than an exception, so callers must check the
            // result.
            return null;
        } else {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // With bounds-only decoding off, the whole image is decoded at full size, with no
            // sampling.
            option.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, option);
        }
    }

    public static Boolean cacheExists(String filename) {
        String path = StoragePaths.facesDir + "/" + filename;
        File img_file = new File(path);

        if (!img_file.exists()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Downloads url into the cache unless it is there already; true when the file is cached.
     */
    public static Boolean ensureFileCached(Context context, String url) {
        if (cacheExists(HttpUtil.md5(url))) {
            return true;
        }
        return FileDownloader.downloadFile(context, url);
    }

    /**
     * The cached image of url, or null when it is not cached.
     */
    public static Bitmap getCachedBitmap(String url) {
        return loadBitmap(HttpUtil.md5(url));
    }


}
