/*
 * Stand-in for com.huantansheng.easyphotos.engine.ImageEngine (EasyPhotos, JitPack only): how the
 * album draws a picture.
 */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
