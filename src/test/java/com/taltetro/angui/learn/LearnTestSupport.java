package com.taltetro.angui.learn;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.model.net.Article;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Signs the seed editor (author of the seed articles) in. */
public abstract class LearnTestSupport extends ServerTestBase {
    @Before
    public void signInEditor() throws Exception {
        signIn(EDITOR, EDITOR_PWD);
    }

    /** Types into the comment or report sheet just opened and sends it; returns the toast. */
    protected static String sendSheet(int inputId, int buttonId, String text) throws InterruptedException {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(inputId)).setText(text);
        return clickForToast(sheet.findViewById(buttonId));
    }

    /** The row of a laid-out list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** What the server answers now (the data of its envelope). */
    protected Object api(String path, Object... keyValues) throws Exception {
        return call(path, keyValues).get("data");
    }

    /** An article as the lists hand it on, read from the server. */
    protected Article article(int id) throws Exception {
        Article a = JSON.toJavaObject((JSONObject) api("article/getArticleById4User", "aid", id, "uid", 1), Article.class);
        a.pic2List();
        return a;
    }
}
