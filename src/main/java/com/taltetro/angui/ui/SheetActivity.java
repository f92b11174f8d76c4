/*
 * Shows the pictures of every work sheet from app.getGeneralListC() as one flat ViewPager of
 * zoomable images, one page per picture, while the title shows which sheet the current page
 * belongs to. Each sheet's pictures field is a comma-separated list of keys, and each key maps to
 * a file under StoragePaths.facesDir named by the key's md5. computePositions records the running
 * picture count after each sheet, and findSheetIndex and getSheetStart convert between page index
 * and sheet index through that list. The first page comes from getCountForType(1) after
 * loadRecord(app, 7), and submitAnswer passes the current page back on pause and on back. A menu
 * item opens NavigatorActivity with request 241 to jump to a chosen sheet.
 */
package com.taltetro.angui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.AppLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作票页面
 *
 */
public class SheetActivity extends PubUi {
    // 全局数据单例，记录了应用的全局数据
    private AnguiApp app;

    private Toolbar toolbar;
    // 标题处的工作票序列,N/M，N为当前显示的工作票序列号，M为工作票的总数量
    private TextView titleView;

    // 进行工作票切换的的ViewPager控制器
    private ViewPager pager;

    /**
     * One entry per sheet; its size is the M in the title.
     */
    private ArrayList<GeneralModel> sheets;

    // 需要展示的工作票数据
    private ArrayList<CharSequence> pictures;
    // 记录所有的工作票开始的index值
    private ArrayList<Integer> positions;

    // 当前Pager显示的图片位置
    private int currentIndex;

    /**
     * 返回指定工作票在图片列表中的起始位置
     * @param now 当前工作票的Index值
     */
    private int getSheetStart(int now) {
        // positions holds the page count after each sheet, so sheet now starts where sheet now-1
        // ends. With 2, 0 and 3 pictures, positions is [2,2,5]; sheet 0 starts at 0, sheet 1 at 2
        // and sheet 2 at 2, because sheet 1 has no pages.
        AppLog.debug("sheet position size:" + positions.size());
        if (now == 0) {
            return 0;
        }

        return positions.get(now - 1);
    }

    /**
     * 根据传递过来的值，获得应该显示哪张工作票
     * @return 应该显示的工作票，如果计算错误，返回0对应的票
     */
    private int findSheetIndex(int mnow) {
        // Returns the first sheet whose running count exceeds the page. With [2,2,5], page 1 gives
        // 0, page 2 gives 2 (the empty sheet 1 is skipped) and page 4 gives 2. Pages at or beyond
        // the last count fall back to 0.
        int size = positions.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (mnow < positions.get(i)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 初始化Pager
     */
    private void initPager() {
        loadRecord(app, 7);

        // 计算不同的工作票开始的位置
        computePositions();

        // Used as a page index into pictures, not as a sheet index.
        currentIndex = getCountForType(1);
        AppLog.info("mnow from schedule:" + currentIndex);

        // 更新标题
        updateTitle();

        pictures = new ArrayList<>();
        // 生成pictures的路径信息
        buildPictureList();

        // The pictures must be built before the adapter is set, because its page count is the
        // total number of keys.
        pager.setAdapter(new PictureAdapter(pictures));
        pager.setCurrentItem(currentIndex);
    }

    /**
     * 根据不同的工作票的计算，生成所有的工作票的数据列表
     */
    private void buildPictureList() {
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            // Blank keys are skipped here just as computePositions adds nothing for them, which
            // keeps page indices and positions aligned.
            String key = sheets.get(i).getPictures();
            if (key == null || key.trim().equals("")) {
                continue;
            }

            String[] keys = key.split(",");
            for (String str : keys) {
                // The file may not exist yet; instantiateItem then shows an empty page.
                String path = StoragePaths.facesDir + File.separator + HttpUtil.md5(str);
                pictures.add(path);
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The title is refreshed on scroll state changes, reading the pager's current
                // item, rather than in onPageSelected.
                currentIndex = pager.getCurrentItem();
                updateTitle();
            }

            @Override
            public void onPageSelected(int i) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSaveResult(Boolean success) {

    }

    @Override
    public void onUpdateView() {

    }

    /**
     * 计算所有的工作票位置，方便找到对应工作票的记录值
     */
    private void computePositions() {
        // Rebuilt from scratch on each call. For sheets with 2, 0 and 3 pictures the loop yields
        // [2,2,5].
        positions = new ArrayList<>();
        int size = sheets.size();
        int sum = 0;
        for (int i = 0; i < size; i++) {
            String paths = sheets.get(i).getPictures();
            if (paths == null || paths.trim().equals("")) {
                // An empty sheet repeats the previous total, so it covers zero pages.
                positions.add(sum);
                continue;
            }

            String[] eachs = paths.split(",");

            // 需要注意，这里的position值并不是真正的Index对应的值，Index应该为position-1
            // 但是这里之所以记录position值，是为了方便查找对应的值
            sum += eachs.length;
            positions.add(sum);
        }

        AppLog.debug("sheet position size:" + positions.size());
    }

    private void initViews() {
        // 绑定相关的控件
        toolbar = (Toolbar) findViewById(R.id.tb_activity_sheets);
        titleView = (TextView) findViewById(R.id.tv_sheets_tbnow);

        // 设置toolbar样式
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("\u5de5\u4f5c\u7968");

        pager = (ViewPager) findViewById(R.id.hvp_activity_sheets_main);

        // 获取工作票数据
        app = (AnguiApp) getApplicationContext();
        sheets = app.getGeneralListC();
        // finish() does not return from onCreate, so initPager and setListeners still run on the
        // empty list.
        if (sheets.size() == 0) {
            AppLog.debug("sheet size is zero");
            finish();
        }
    }

    /**
     * 根据当前位置更新标题
     */
    private void updateTitle() {
        int size = sheets.size();
        // 当前显示的工作票序号，从1开始
        int now = findSheetIndex(currentIndex) + 1;
        titleView.setText(now + "/" + size);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {

            // Calls the restricted setOptionalIconsVisible through reflection so menu items show
            // their icons; any failure is ignored and the menu shows without them.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);

                    //MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
                    m.invoke(menu, true);

                } catch (Exception e) {
                }

            }
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sheet_navigator) {
            // Opens the navigator with the current sheet; the chosen sheet comes back in
            // onActivityResult.
            onDataReady();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataReady() {
        // 传递需要显示的工作票数量到预览界面
        Bundle bundle = new Bundle();
        int size = sheets.size();
        bundle.putInt("size", size);
        // "now" is a 0-based sheet index, not a page index.
        bundle.putInt("classify", 7);
        // 根据当前Pager显示的工作票内容，找到当前显示的是哪张工作票
        bundle.putInt("now", findSheetIndex(currentIndex));
        openActivityWithBundleForResult(NavigatorActivity.class, bundle, 241);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if (responseCode == Activity.RESULT_OK && requestCode == 241) {
            // The navigator returns a sheet index; a missing extra yields -1, which goes back to
            // the first page.
            currentIndex = data.getIntExtra("position", -1);
            if (currentIndex != -1) {
                AppLog.debug("mnNow :" + currentIndex);
                // 切换到对应的位置，记得把返回的序列位置转换成实际在Pager中的位置
                currentIndex = getSheetStart(currentIndex);
                pager.setCurrentItem(currentIndex);
            } else {
                currentIndex = 0;
                pager.setCurrentItem(0);
            }

            // 设置标题
            updateTitle();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppLog.debug("on Sheet activity back presseed");
        // Runs in addition to the same call in onPause, which also follows a back press.
        submitAnswer(app, currentIndex, 1, 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheets);

        // initViews must set sheets, app and pager before initPager uses them.
        initViews();

        initPager();

        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the references held by the activity once it is destroyed.
        app = null;
        toolbar = null;
        titleView = null;
        pager = null;
        sheets = null;
        pictures = null;
        positions = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the current page index, the same value used for the pager position.
        submitAnswer(app, currentIndex, 1, 7);
    }

    /**
     * 工作票图像的Adapter，传入需要显示的工作票图片的地址
     */
    private class PictureAdapter extends PagerAdapter {
        /**
         * Assigns the adapter's own pictures field, which hides the activity's field of the same
         * name.
         */
        public PictureAdapter(List objects) {
            pictures = objects;
        }

        // 需要展示的工作票的路径列表
        List pictures;

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // 创建用于显示图片的PhotoView
            PhotoView photoView = new PhotoView(container.getContext());
            // The list is raw, so entries are turned back into path strings with toString.
            File file = new File(pictures.get(position).toString());

            // 判断工作票是否存在，如果存在，显示图片,不存在，显示空白
            if (file.exists()) {
                AppLog.debug("file:" + file.getName() + " exist");
                RequestCreator creator = Picasso.with(getContext())
                        .load(file);
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory
                // at the cost of alpha.
                creator.config(Bitmap.Config.RGB_565);
                creator.into(photoView);
            }

            // The PhotoView itself is returned as the page key, which isViewFromObject matches by
            // identity and destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
