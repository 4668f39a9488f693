/*
 * Shows one GridItem full screen with pinch zoom through PhotoViewAttacher. newInstance puts the
 * item into the arguments, onCreate reads it back and caches its type, and onActivityCreated asks
 * NativeImageLoader for the bitmap. A bitmap returned directly and one delivered through the
 * callback both go through displayImage. For type 1 a play icon is shown, and tapping it opens
 * PlayVideoActivity with the item's path.
 */
package com.taltalia.eyehd.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.ImagePagerActivity;
import com.taltalia.eyehd.activity.PlayVideoActivity;
import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.image.NativeImageLoader;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
    private ImageView mImageView;

    View mView;
    private PhotoViewAttacher mAttacher;
    private ImageView mIcon;

    private GridItem item;
    private int type;

    /**
     * Use this factory; onCreate expects the "item" argument and reads its type straight away.
     */
    public static ImageDetailFragment newInstance(GridItem item) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable("item", item);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (GridItem) (getArguments() != null ? getArguments().getSerializable("item") : null);
        // Cached so displayImage can choose between the icon and zoom behaviour without reading
        // the item again.
        type = item.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mIcon = (ImageView) mView.findViewById(R.id.iv_video_bg);
        mImageView = (ImageView) mView.findViewById(R.id.image);
        mIcon.setOnClickListener(this);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NativeImageLoader.NativeImageCallBack mCallBack = new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                if (bitmap != null && mImageView != null) {
                    displayImage(bitmap, mImageView);
                    return;
                }
            }

        };
        // A non-null return is shown at once; the callback covers a bitmap that arrives later.
        // Either path calls displayImage.
        Bitmap bitmap = NativeImageLoader.getInstance(getActivity().getApplicationContext())
                .loadNativeImage(item.getType(), item.getPath(), null, mCallBack);

        if (bitmap != null) {
            displayImage(bitmap, mImageView);
        }
    }

    public void displayImage(Bitmap bitmap, ImageView imageView) {
        Utils.setImageBitmap(imageView, bitmap, false);
        if (type == 1) {//视频
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setOnClickListener(ImageDetailFragment.this);
        } else if (type == 0) {//图片
            mIcon.setVisibility(View.GONE);
        }
        // A fresh attacher is built after the bitmap is set, so zoom handling works on the new
        // drawable. For type 1 it is cleaned up at once, so video thumbnails are shown without
        // zoom handling.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (type == 1) {
            mAttacher.cleanup();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIcon) {
            // Passes the path, the current image height and a title taken from the host activity.
            // The host must be an ImagePagerActivity for the cast to work.
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("path", item.getPath());
            intent.putExtra("height", mImageView.getHeight());
            intent.putExtra("titleString", ((ImagePagerActivity) getActivity()).getIndicator());
            startActivity(intent);
        }

    }
}
