/*
 * Shows a swipeable gallery of pictures passed in by the launching Intent. onCreate inflates the
 * layout, findViews binds the ViewPager, then loadPics reads the "PICS" list of ImageBrowDatas and
 * the start page from "POSITION" and hands the list to an ImageBrowAdapter. findViews must run
 * before loadPics, because loadPics uses viewPager.
 */
package com.taltetro.mystudiolib.myownutils.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.R;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.myownutils.adapters.ImageBrowAdapter;
import com.taltetro.mystudiolib.myownutils.adapters.ImageBrowDatas;

import java.util.ArrayList;

public class ImageBrowActivity extends BaseUi {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrow);
        findViews();
        loadPics();
        onPostLoad();

    }

    private void loadPics() {
        Intent intt = getIntent();
        if (intt == null) {
            showToast("获取数据出错，请重试");
            finish();
        }

        final String KEY_POS = "POSITION";
        try{
            // 获取数据
            ArrayList<ImageBrowDatas> datas = (ArrayList<ImageBrowDatas>) intt
                    .getSerializableExtra("PICS");
            int nSwitchPos = intt.getIntExtra(KEY_POS, 0); // 默认第0页
            // 加入适配器，显示
            ImageBrowAdapter imgad = new ImageBrowAdapter(this, datas);
            viewPager.setAdapter(imgad);
            // Runs after setAdapter so the page index is checked against the adapter's count;
            // ViewPager clamps an index past the end to the last page.
            viewPager.setCurrentItem(nSwitchPos);
        }catch (Exception e){
            // Any failure reading the extras or building the pager shows this toast and closes the
            // screen.
            showToast("imagebrow error");
            e.printStackTrace();
            finish();
        }

    }

    private void onPostLoad() {
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.hvp_activity_ibrow_main);
    }

    ViewPager viewPager;
}
