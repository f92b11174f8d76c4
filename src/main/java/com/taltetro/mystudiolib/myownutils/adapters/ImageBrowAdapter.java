/*
 * Supplies ViewPager pages that each show one ImageBrowDatas item in a zoomable PhotoView.
 * instantiateItem decodes a downsampled bitmap through HttpUtil from a resource id, an asset path
 * or a file path, chosen by the item's type. It adds the view to the container and returns that
 * view as the page key. isViewFromObject matches the key by identity, and destroyItem removes that
 * same view.
 */
package com.taltetro.mystudiolib.myownutils.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.util.AppLog;

import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class ImageBrowAdapter extends PagerAdapter {

    Context context;
    /**
     * Raw list whose elements are cast to ImageBrowDatas; getCount needs it to be non-null.
     */
    List images = null;

    public ImageBrowAdapter(Context _ctx, List images) {
        this.context = _ctx;
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        PhotoView photoView = new PhotoView(container.getContext());
        int nWidth = 0, nHeight = 0;
        ImageBrowDatas imgId = (ImageBrowDatas) images.get(position);
        AppLog.info("photoview before h-- w"+photoView.getHeight()+"----"+photoView.getWidth());
        AppLog.info("container before h-- w"+container.getHeight()+"----"+container.getWidth());
        // The decode target is half the container's current size; for example, a 1080x1920
        // container asks for a 540x960 bitmap.
        nHeight=container.getHeight()/2;
        nWidth=container.getWidth()/2;
        Bitmap bmp = null;
        // A type matching none of the three constants, such as the default 0, leaves bmp null, so
        // the page is an empty PhotoView.
        if(imgId.getmType()== ImageBrowDatas.INTRES){
            bmp= HttpUtil.decodeSampledResource(context,imgId.getmNRes(),nWidth,nHeight);
        }else if(imgId.getmType()==ImageBrowDatas.ASSERT){
            bmp=HttpUtil.decodeSampledAsset(context,imgId.getmFileRes(),nWidth,nHeight);
        }else if(imgId.getmType()==ImageBrowDatas.FILERES){
            bmp=HttpUtil.decodeSampledFile(imgId.getmFileRes(),nWidth,nHeight);
        }
        if(bmp!=null)
            photoView.setImageBitmap(bmp);

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        AppLog.info("photoview after h-- w"+photoView.getHeight()+"----"+photoView.getWidth());
        AppLog.info("container after h-- w"+container.getHeight()+"----"+container
                .getWidth());
        // Returning the view itself as the key is what lets isViewFromObject compare by identity
        // and destroyItem remove it directly.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
