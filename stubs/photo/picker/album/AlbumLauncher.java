/*
 * Stand-in for EasyPhotos' entry point com.huantansheng.easyphotos.EasyPhotos (imported by the app as
 * photo.picker.album.AlbumLauncher; com.github.HuanTanSheng:EasyPhotos is served only by JitPack).
 * The album is the system's own picker (ACTION_GET_CONTENT), run by EasyPhotosActivity; the chosen
 * images come back as files under RESULT_PHOTOS, as EasyPhotos hands them back.
 */
package photo.picker.album;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class AlbumLauncher {
    /** The result extra: an ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /** The system picker has no camera or width options; they are taken and not used. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }

    /** EasyPhotos preloads the device's album here; the system picker needs nothing loaded. */
    public static void prepare(Activity activity) {
    }
}
