/*
 * Stand-in for EasyPhotos' album screen com.huantansheng.easyphotos.ui.EasyPhotosActivity (JitPack
 * only): it opens the system's picker (ACTION_GET_CONTENT, images, several at once), copies each
 * chosen image into the app's cache and returns the earlier selection plus the new pictures, at most
 * the count asked for, as Photo items under AlbumLauncher.RESULT_PHOTOS.
 */
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import photo.picker.album.AlbumLauncher;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_COUNT = "keyOfEasyPhotosCount";
    public static final String EXTRA_SELECTED = "keyOfEasyPhotosSelected";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_COUNT, 1) > 1);
        startActivityForResult(Intent.createChooser(pick, null), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        if (photos == null) photos = new ArrayList<>();
        for (Uri uri : uris) {
            // Pictures beyond the count are dropped without notice here, whereas the EasyPhotos
            // album stops the user from selecting more than the count while picking.
            if (photos.size() >= count) break;
            Photo photo = copy(uri);
            if (photo != null) photos.add(photo);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(AlbumLauncher.RESULT_PHOTOS, photos);
        setResult(RESULT_OK, result);
        finish();
    }

    /** A file chosen through the picker, as a file of the app's own; null when it can't be read. */
    private Photo copy(Uri uri) {
        String name = uri.getLastPathSegment() == null ? "image" : new File(uri.getLastPathSegment()).getName();
        if (!name.contains(".")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            name = name + "." + (ext == null ? "jpg" : ext);
        }
        File dir = new File(getCacheDir(), "easyphotos");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new Photo(name, file.getPath());
        } catch (Exception e) {
            return null;
        }
    }
}
