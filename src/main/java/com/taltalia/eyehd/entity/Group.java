package com.taltalia.eyehd.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of the device lists: a device with its channels, or a favourites folder (device
 * null). Keeps how many of its children are checked.
 */
public class Group {
    private Device device;
    private String title;
    private List<Child> children = new ArrayList<Child>();
    private boolean checked;
    private int selectedChildCount;

    public Group(Device device, String title) {
        this.device = device;
        this.title = title;
    }

    public Device getDevice() {
        return device;
    }

    public String getTitle() {
        return title;
    }

    public void addChildrenItem(Child child) {
        children.add(child);
    }

    public Child getChildItem(int index) {
        return children.get(index);
    }

    public int getChildrenCount() {
        return children.size();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }

    public int getSelectedChildCount() {
        return selectedChildCount;
    }

    public void addSelectedChildCount() {
        selectedChildCount++;
    }

    void reduceSelectedChildCount() {
        if (selectedChildCount > 0) {
            selectedChildCount--;
        }
    }
}
