package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.entity.Player;
import com.taltalia.eyehd.listener.onLayoutListener;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGridAdapter;
import com.taltalia.eyehd.widget.playwindow.PlayCell;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the play windows of the preview and playback grids: pageCount() pages of
 * windowNum cells (sqrt(windowNum) x sqrt(windowNum)), one PlayCell (R.layout.item_play) per
 * global position = page * windowNum + index. Each cell gets the PlayerCore the Player holds for
 * its position (an add button when there is none) and takes over the preview image of the
 * container the Player last knew for that position, so a playing core keeps drawing.
 * <p>
 * The listener hears onStarted(windowNum) before the first cell of a layout pass is built (so it
 * can prepare the cores) and onCompleted(isPlay) once the grid has laid the cells out.
 * Moving and deleting windows is done by the fragments through DragDropGrid's gesture listener,
 * so the item-moving methods here change nothing.
 */
public class PlayAdapter implements PagedDragDropGridAdapter {

    private static final int MAX_WINDOWS = 64;

    private Context context;
    private PlayWindow playWindow;
    private PagedDragDropGrid grid;
    private ConcurrentHashMap<Integer, Device> devices;
    private Player player;
    private onLayoutListener listener;
    private boolean isPlay;
    private int windowNum;
    private int side;
    private int pages;
    /** A layout pass has started (onStarted sent) and not yet completed. */
    private boolean building;

    /**
     * @param pageNum the number of pages (in the one-window layout: of windows); below 1 the count
     *                is derived from the highest device position and the grid's current page
     */
    public PlayAdapter(Context context, PlayWindow playWindow, PagedDragDropGrid grid,
                       ConcurrentHashMap<Integer, Device> devices, Player player,
                       onLayoutListener listener, boolean isPlay, int pageNum) {
        this.context = context;
        this.playWindow = playWindow;
        this.grid = grid;
        this.devices = devices;
        this.player = player;
        this.listener = listener;
        this.isPlay = isPlay;
        windowNum = Math.max(1, playWindow.getWindowNum());
        side = Math.max(1, (int) Math.sqrt(windowNum));
        pages = pageNum > 0 ? pageNum : derivePageCount();
        pages = Math.max(1, Math.min(pages, MAX_WINDOWS / windowNum));
    }

    private int derivePageCount() {
        int maxPos = -1;
        if (devices != null) {
            for (Integer pos : devices.keySet()) {
                maxPos = Math.max(maxPos, pos);
            }
        }
        int count = (maxPos + 1 + windowNum - 1) / windowNum;
        if (grid != null) {
            count = Math.max(count, grid.currentPage() + 1);
        }
        return count;
    }

    @Override
    public int pageCount() {
        return pages;
    }

    @Override
    public int rowCount() {
        return side;
    }

    @Override
    public int columnCount() {
        return side;
    }

    @Override
    public int itemCountInPage(int page) {
        return windowNum;
    }

    @Override
    public PlayCell view(int page, int row, int col, PlayCell convertView) {
        if (!building) {
            building = true;
            if (listener != null) {
                listener.onStarted(windowNum);
            }
        }
        int index = row * side + col;
        int global = page * windowNum + index;
        // Always a new cell: its preview image is moved in from the position's last container.
        PlayCell cell = (PlayCell) LayoutInflater.from(context).inflate(R.layout.item_play, null);
        RelativeLayout container = (RelativeLayout) cell.findViewById(R.id.rl);
        cell.setWindow(playWindow);
        cell.setOnLayoutListener(listener);
        cell.setPlayContainer(player.getRLArray().get(global), container);
        cell.setPosition(new ItemPosition(page, index, global));
        cell.setPlayerCore(player.getPlayer().get(global));
        player.getRLArray().put(global, container);
        return cell;
    }

    @Override
    public void onViewLoadCompleted() {
        building = false;
        if (listener != null) {
            listener.onCompleted(isPlay);
        }
    }

    @Override
    public void printLayout() {
        LogUtils.i("PlayAdapter pages=" + pages + ";windowNum=" + windowNum);
    }

    @Override
    public void deleteItem(int page, int position) {
    }

    @Override
    public void swapItems(int page, int fromPosition, int toPosition) {
    }

    @Override
    public int deleteDropZoneLocation() {
        return TOP;
    }

    @Override
    public void moveItemToPreviousPage(int page, int position) {
    }

    @Override
    public void moveItemToNextPage(int page, int position) {
    }

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }
}
