/*
 * A Robolectric test that writes two small PNG files, passes them to ImageBrowActivity as a list
 * with a start position of 1 and checks the pager it shows. The intent carries the list under PICS
 * and the index under POSITION; the assertions check the page count, the selected page and that an
 * image view got a drawable from its file.
 */
package com.taltetro.mystudiolib.myownutils.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.R;
import com.taltetro.mystudiolib.httpbase.BaseApp;
import com.taltetro.mystudiolib.myownutils.adapters.ImageBrowDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ImageBrowActivityTest {

    @Test
    public void opensOnTheRequestedPictureOfTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ImageBrowDatas> pics = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "pic" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // A blank 40 × 30 bitmap is enough; PNG is lossless, so the quality of 100 has no
            // effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ImageBrowDatas pic = new ImageBrowDatas();
            pic.setmType(ImageBrowDatas.FILERES);
            pic.setmFileRes(file.getPath());
            pics.add(pic);
        }
        Intent intent = new Intent(app, ImageBrowActivity.class).putExtra("PICS", pics).putExtra("POSITION", 1);

        ImageBrowActivity activity = Robolectric.buildActivity(ImageBrowActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.hvp_activity_ibrow_main);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A drawable on the pager's last child shows that a picture file was decoded into its
        // image view.
        assertNotNull(((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable());
    }
}
