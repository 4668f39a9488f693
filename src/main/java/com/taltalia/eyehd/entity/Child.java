package com.taltalia.eyehd.entity;

import com.taltalia.eyehd.listener.OnDeviceSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel row of the device lists. One Child may sit in several groups (its device and
 * favourites folders); checking it updates the selected count of each of them.
 */
public class Child {
    private Device device;
    private boolean checked;
    private OnDeviceSelectedListener listener;
    private List<Group> parents = new ArrayList<Group>();

    public Child(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    public void addParent(Group group) {
        if (!parents.contains(group)) {
            parents.add(group);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked, true);
    }

    /**
     * With notify, a change goes through the listener (which may refuse a check) and updates the
     * parents' selected counts; without it only the flag is set.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (!notify) {
            this.checked = checked;
            return;
        }
        if (this.checked == checked) {
            return;
        }
        if (checked) {
            if (listener != null && !listener.onSelectedListener(device)) {
                return;
            }
            this.checked = true;
            for (Group g : parents) {
                g.addSelectedChildCount();
            }
        } else {
            if (listener != null) {
                listener.onUnSelectedListener(device);
            }
            this.checked = false;
            for (Group g : parents) {
                g.reduceSelectedChildCount();
            }
        }
    }
}
