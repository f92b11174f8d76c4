/*
 * Shows a single image, read from the app assets at "anl/1.jpg", in an ImageView when the view is
 * created.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltetro.angui.R;

import java.io.IOException;
import java.io.InputStream;

public class SheetFragment extends Fragment {
	private ImageView sheetImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters on the layout's root element are
		// not resolved against a container.
		View rootView = inflater.inflate(R.layout.ly_fg_sheet, null);
		sheetImage = (ImageView)rootView.findViewById(R.id.iv_ly_fg_sheet);
		AssetManager assetManager = getActivity().getAssets();
		// try-with-resources closes the asset stream on every path. An IOException is only
		// printed, leaving the image view empty while the view is still returned.
		try (InputStream is = assetManager.open("anl/1.jpg")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			int ratio = (int) (options.outHeight/50f);
			if(ratio<0)
				ratio=1;
			options.inSampleSize=ratio;
			options.inJustDecodeBounds=false;
			sheetImage.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  rootView;
	}
}
