package com.taltalia.eyehd.listener;

import com.taltalia.eyehd.entity.Device;

/**
 * channel中监听协议   鼠标点击Item后的回调
 */
public interface OnDeviceSelectedListener {

    /**
     * 选中监听
     */
    boolean onSelectedListener(Device device);

    /**
     * 解除选中
     */
    void onUnSelectedListener(Device device);
}
