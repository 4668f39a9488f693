/*
 * Builds the preview device panel, where three image tabs switch ll_dev_list_fragment between the
 * device list, favourite channels and favourite pictures. initView wires the tabs and then puts a
 * DeviceListFragment into the container as the default. Each tab click replaces the container with
 * a new fragment, shows its own tab as selected and the others as unselected, and stores 1, 2 or 3
 * in PreviewFragment.mDevClickNum. The three tab images are static, so updatePicCollect can
 * restyle them without an instance.
 */
package com.taltalia.eyehd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltalia.eyehd.R;

public class PreviewDevFrag extends Fragment {
    private View mView;
    /**
     * Static and assigned in initView each time the view is created, so they refer to the latest
     * view; updatePicCollect needs onCreateView to have run first, or these are null.
     */
    private static ImageView mIvDeviceList;
    private static ImageView mIvCollectChannelList;
    private static ImageView mIvCollectPictureList;
    private LinearLayout mDevListFrg;
    private LinearLayout mLlDevList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework attaches the returned view to the
        // container.
        mView = inflater.inflate(R.layout.fragment_preview_dev, container,
                false);
        initView();
        return mView;
    }

    private void initView() {
        mLlDevList = (LinearLayout) mView.findViewById(R.id.ll_devlist_main);
        mDevListFrg = (LinearLayout) mView
                .findViewById(R.id.ll_dev_list_fragment);
        mIvDeviceList = (ImageView) mView.findViewById(R.id.iv_devlist_1);
        mIvCollectChannelList = (ImageView) mView.findViewById(R.id.iv_devlist_2);
        mIvCollectPictureList = (ImageView) mView.findViewById(R.id.iv_devlist_3);
        // Device-list tab: its selected image on a white background, the other two unselected on
        // grey, and index 1.
        mIvDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager
                        .beginTransaction();
                DeviceListFragment deviceListFragment = new DeviceListFragment();
                transaction.replace(R.id.ll_dev_list_fragment,
                        deviceListFragment);
                transaction.commit();
                mIvDeviceList
                        .setImageResource(R.drawable.btn_device_option1_pre);
                mIvDeviceList
                        .setBackgroundResource(R.drawable.device_white_backgroud);
                mIvCollectChannelList
                        .setImageResource(R.drawable.btn_device_option2);
                mIvCollectChannelList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                mIvCollectPictureList
                        .setImageResource(R.drawable.btn_device_option3);
                mIvCollectPictureList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                PreviewFragment.mDevClickNum = 1;
            }
        });
        // Favourite-channel tab: same pattern with this tab selected and index 2.
        mIvCollectChannelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager
                        .beginTransaction();
                CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                transaction.replace(R.id.ll_dev_list_fragment,
                        collectChannelListFragment);
                transaction.commit();
                mIvDeviceList.setImageResource(R.drawable.btn_device_option1);
                mIvDeviceList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                mIvCollectChannelList
                        .setImageResource(R.drawable.btn_device_option2_pre);
                mIvCollectChannelList
                        .setBackgroundResource(R.drawable.device_white_backgroud);
                mIvCollectPictureList
                        .setImageResource(R.drawable.btn_device_option3);
                mIvCollectPictureList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                PreviewFragment.mDevClickNum = 2;
            }
        });
        // Favourite-picture tab: same pattern with this tab selected and index 3.
        mIvCollectPictureList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager
                        .beginTransaction();
                CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
                transaction.replace(R.id.ll_dev_list_fragment,
                        collectPictureListFragment);
                transaction.commit();
                mIvDeviceList.setImageResource(R.drawable.btn_device_option1);
                mIvDeviceList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                mIvCollectChannelList
                        .setImageResource(R.drawable.btn_device_option2);
                mIvCollectChannelList
                        .setBackgroundResource(R.drawable.device_gray_backgroud);
                mIvCollectPictureList
                        .setImageResource(R.drawable.btn_device_option3_pre);
                mIvCollectPictureList
                        .setBackgroundResource(R.drawable.device_white_backgroud);
                PreviewFragment.mDevClickNum = 3;
            }
        });
        // Fills the container with the device list when the view is built, matching the device
        // tab's selected look, and the look updatePicCollect restores. It does not set
        // mDevClickNum.
        FragmentManager mFragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        DeviceListFragment deviceListFragment = new DeviceListFragment();
        transaction.replace(R.id.ll_dev_list_fragment,
                deviceListFragment);
        transaction.commit();


    }

    /**
     * Sets the tabs to the device-list look with literal white and light-grey colours instead of
     * background drawables. It changes neither the fragment in the container nor
     * PreviewFragment.mDevClickNum.
     */
    public static void updatePicCollect() {
        mIvDeviceList.setImageResource(R.drawable.btn_device_option1_pre);
        mIvDeviceList
                .setBackgroundColor(Color.parseColor("#FFFFFF"));
        mIvCollectChannelList
                .setImageResource(R.drawable.btn_device_option2);
        mIvCollectChannelList
                .setBackgroundColor(Color.parseColor("#F7F7F7"));
        mIvCollectPictureList
                .setImageResource(R.drawable.btn_device_option3);
        mIvCollectPictureList
                .setBackgroundColor(Color.parseColor("#F7F7F7"));
    }
}
