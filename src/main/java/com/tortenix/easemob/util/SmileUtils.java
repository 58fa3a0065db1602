/*
 * Returns a new Spannable copy of the given text, which ChatActivity sets with
 * BufferType.SPANNABLE.
 */
package com.tortenix.easemob.util;

import android.content.Context;
import android.text.Spannable;

public class SmileUtils {

    /**
     * 把文字变成可显示表情的 Spannable；本应用没有表情图片，文字原样保留。
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text);
    }
}
