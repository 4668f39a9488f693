package com.taltalia.eyehd.entity;

/**
 * A play window's place in the paged grid: page, index on the page and global position.
 * Equal when all three match.
 */
public class ItemPosition {
    public int pageIndex;
    public int itemIndex;
    public int position;

    public ItemPosition(int pageIndex, int itemIndex, int position) {
        this.pageIndex = pageIndex;
        this.itemIndex = itemIndex;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemPosition)) {
            return false;
        }
        ItemPosition p = (ItemPosition) o;
        return pageIndex == p.pageIndex && itemIndex == p.itemIndex && position == p.position;
    }

    @Override
    public int hashCode() {
        return (pageIndex * 31 + itemIndex) * 31 + position;
    }
}
