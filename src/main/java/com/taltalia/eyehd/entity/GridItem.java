package com.taltalia.eyehd.entity;

/**
 * A local snapshot or recording in the file manager. type 0 = picture, 1 = video; time is the
 * file's date string, and headerId numbers its date section in the grid.
 */
public class GridItem extends BaseItem {
    private static final long serialVersionUID = 1L;

    private String path;
    private int type;
    private int headerId;

    public GridItem(String path, String time, int type) {
        this.path = path;
        this.type = type;
        setTime(time);
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }
}
