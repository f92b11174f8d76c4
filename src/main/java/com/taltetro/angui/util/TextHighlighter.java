/*
 * Both methods wrap the text in one SpannableString and pass each keyword to mark, which adds a
 * red span at every match; with highlightAll, keywords that overlap simply stack their spans.
 */
package com.taltetro.angui.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

/**
 * Colors every occurrence of a keyword in a text red, for the search result rows.
 */
public class TextHighlighter {

    public static SpannableString highlight(String text, String keyword) {
        SpannableString s = new SpannableString(text);
        mark(s, text, keyword);
        return s;
    }

    public static SpannableString highlightAll(String text, ArrayList<String> keywords) {
        SpannableString s = new SpannableString(text);
        for (String k : keywords) {
            mark(s, text, k);
        }
        return s;
    }

    private static void mark(SpannableString s, String text, String keyword) {
        // An empty keyword matches at every index with length 0, so the loop below would never
        // advance.
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        int start = text.indexOf(keyword);
        while (start >= 0) {
            s.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the match, so "aa" in "aaaa" marks 0-2 and 2-4.
            start = text.indexOf(keyword, start + keyword.length());
        }
    }
}
