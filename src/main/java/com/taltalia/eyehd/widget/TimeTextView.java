/*
 * Shows text with a line break after its first ten characters whenever it is longer than ten, so a
 * yyyy-MM-dd HH:mm:ss string splits into a date line and a time line.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeTextView extends TextView {
    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty builder, which skips the insert and sets empty text.
        StringBuilder sb  = new StringBuilder(text == null ? "" : text);

        // Text of ten characters or fewer stays on one line.
        if (!TextUtils.isEmpty(sb)&&sb.length()>10){
            sb.insert(10,"\n");
        }
        super.setText(sb, type);
    }
}
