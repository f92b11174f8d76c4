/*
 * Shows the pictures in one major's asset folder as pages, sorted by file name, and turns pages on
 * a swipe. Running past either end calls the FragmentCallback instead, so setCallback must come
 * before the first such swipe.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltetro.angui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Pages through the work-ticket pictures of majorType (1, 2 or 3), kept in the assets folder
 * gzp/bd, gzp/xl or gzp/pd; page is 1-based.
 */
public class GzpFragment extends Fragment {
	private static final String[] FOLDERS = {"gzp/bd", "gzp/xl", "gzp/pd"};

	private String folder;
	private String[] pages;
	int page = 1;

	private ImageView pageView;
	private FragmentCallback callback;

	private void showPage() {
		try {
			// page is 1-based, so page 1 reads pages[0].
			InputStream is = getActivity().getAssets().open(folder + "/" + pages[page - 1]);
			pageView.setImageBitmap(BitmapFactory.decodeStream(is));
			// A failed open is only printed, and the previous picture stays on screen.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void showNextPage() {
		if (page == pages.length) {
			callback.switchPage(1);
		} else {
			page++;
			showPage();
		}
	}

	void showPreviousPage() {
		if (page == 1) {
			callback.switchPage(-1);
		} else {
			page--;
			showPage();
		}
	}

	// -1 is the last page
	public final void goToPage(int index) {
		page = index == -1 ? pages.length : index;
		showPage();
	}

	public final int getPosition() {
		return page;
	}

	public final void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MAJOR 1, 2 and 3 map to indexes 0, 1 and 2 of FOLDERS.
		folder = FOLDERS[getArguments().getInt("MAJOR") - 1];
		try {
			pages = getActivity().getAssets().list(folder);
		} catch (IOException e) {
			// An unreadable folder yields no pages.
			pages = new String[0];
		}
		// The sort compares strings, so "10.png" comes before "2.png". Numbered names keep their
		// numeric order only when padded to one width.
		Arrays.sort(pages);
		page = getArguments().getInt("NNOW");
		if (page == -1) {
			page = pages.length;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ly_fg_sheet, container, false);
		pageView = (ImageView) rootView.findViewById(R.id.iv_ly_fg_sheet);
		rootView.setOnTouchListener(new SwipeTouchListener(this::showNextPage, this::showPreviousPage));
		showPage();
		return rootView;
	}
}
