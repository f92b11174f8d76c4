package com.taltetro.angui.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.squareup.picasso.Picasso;

/**
 * The picture loader the photo album draws with (Picasso, as the rest of the app); one instance.
 */
public class AlbumImageEngine implements ImageEngine {
	private static AlbumImageEngine instance;

	private AlbumImageEngine() {
	}

	public static AlbumImageEngine getInstance() {
		if (instance == null) {
			instance = new AlbumImageEngine();
		}
		return instance;
	}

	@Override
	public void loadPhoto(Context context, Uri uri, ImageView imageView) {
		Picasso.with(context).load(uri).into(imageView);
	}
}
