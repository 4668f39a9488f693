package com.taltalia.eyehd.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of a play window: the video frames are drawn into it and digital zoom attaches
 * a PhotoViewAttacher to it.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }
}
