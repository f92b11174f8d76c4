package com.taltetro.angui.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text button of the bank and material lists.
 */
public class IconFontView extends AppCompatTextView {

    public IconFontView(Context context) {
        super(context);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The icon font of the list buttons is not shipped: its glyphs show as the words they stand for.
    private static final String[][] GLYPHS = {{"\ue851", "使用"}, {"\ue707", "下载"}, {"\ue629", "检索"}, {"\ue83c", "移出检索"}, {"\ue616", "删除"}};

    @Override
    public void setText(CharSequence text, BufferType type) {
        for (String[] glyph : GLYPHS) {
            if (text != null && glyph[0].contentEquals(text)) text = glyph[1];
        }
        super.setText(text, type);
    }
}
