package com.taltetro.angui.materials;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.ServerTestBase;

import org.junit.Before;

import java.util.HashMap;
import java.util.Map;

/** Signs the seed editor (0 points) in and drives the material screens. */
public abstract class MaterialsTestBase extends ServerTestBase {
    @Before
    public void signInEditor() throws Exception {
        signIn(EDITOR, EDITOR_PWD);
    }

    /** The list row showing a material's name, after the list has been laid out. */
    protected static View row(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_rv_item_material_discription);
            if (title != null && name.equals(title.getText().toString())) return child;
        }
        return null;
    }

    /** Answers the file picker the screen has just opened. */
    protected static void answerPicker(Activity activity, Intent result) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** The materials the server lists now, by name. */
    protected Map<String, JSONObject> serverMaterials() throws Exception {
        Map<String, JSONObject> byName = new HashMap<>();
        for (Object m : call("material/material4user", "pageNum", 1).getJSONObject("data").getJSONArray("data")) {
            byName.put(((JSONObject) m).getString("name"), (JSONObject) m);
        }
        return byName;
    }
}
