package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.mystudiolib.httpbase.BaseUi;

import java.util.ArrayList;

/**
 * Pages through an article's pictures from the file server, one full-screen picture a page.
 * Expects the server paths under "pics" and the page to open under "position".
 */
public class ImageBrowActivity4Net extends BaseUi {
    private ViewPager viewPager;
    private ArrayList<CharSequence> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrow);
        viewPager = findViewById(R.id.hvp_activity_ibrow_main);
        pics = getIntent().getCharSequenceArrayListExtra("pics");
        if (pics == null) {
            showToast("获取数据出错，请重试");
            finish();
            return;
        }
        viewPager.setAdapter(new NetImageAdapter());
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class NetImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Picasso.with(ImageBrowActivity4Net.this).load(ServerUrls.fileDownloadUrl + pics.get(position))
                    .placeholder(R.drawable.ic_default_adimage).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
