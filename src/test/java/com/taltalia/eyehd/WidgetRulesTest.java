/*
 * Checks the rules of several widgets under Robolectric: dragging in the preview grid, the hour
 * wheel of the date popup, the order of PlayAdapter's callbacks and sticky list headers. The drag
 * test uses a logged-in MainActivity with a device added through CoreRulesTest helpers and waits
 * for live players; the other tests build their widget in a bare Activity. drag imitates a finger
 * with a long press, two moves and a release, and idles between steps so the grid's timed handlers
 * run.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.PlayAdapter;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.entity.Player;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.fragment.SelectChannelFrg;
import com.taltalia.eyehd.listener.onLayoutListener;
import com.taltalia.eyehd.popuwind.DatePopuWindow;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.playwindow.DragDropGrid;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eyehd.widget.playwindow.PlayCell;
import com.taltalia.eyehd.widget.stickyListHeaders.StickyListHeadersAdapter;
import com.taltalia.eyehd.widget.stickyListHeaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The rules of the preview grid, the date picker popup, the play adapter and sticky headers. */
public class WidgetRulesTest extends AppTestBase {

    /**
     * setup and visible take the activity through its lifecycle and attach its window, so views
     * set as content get measured and laid out.
     */
    private static Activity plainActivity() {
        return Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    @Test
    public void dragOntoACellSwapsAndOntoTheDeleteAreaDeletes() throws Exception {
        String name = Flows.register("pw1234");
        MainActivity main = Flows.login(name, "pw1234");
        CoreRulesTest.addWarehouseNvr(main);
        Device dvr = ((List<Device>) CoreRulesTest.deviceList(main).obj).get(0);
        // Two channels of the added device are sent to the preview, filling windows 0 and 1.
        PreviewFragment.mPreviewFragment.getDeviceListFromLeftList(new ArrayList<Device>(dvr.getChild().subList(0, 2)));
        PagedDragDropGrid windows = (PagedDragDropGrid) main.findViewById(R.id.gv_windows);
        // Waiting for window 1 makes sure both cells have players before the drag starts.
        waitPlaying(windows, 1);
        Device first = PreviewFragment.mDeviceList.get(0);
        Device second = PreviewFragment.mDeviceList.get(1);

        View target = windows.grid.getChildAt(1);
        // Dropping at the middle of cell 1, three quarters of the way down, swaps the two devices
        // in mDeviceList.
        drag(windows.grid, 0, target.getLeft() + target.getWidth() / 2, target.getTop() + target.getHeight() * 3 / 4);
        assertSame(second, PreviewFragment.mDeviceList.get(0));
        assertSame(first, PreviewFragment.mDeviceList.get(1));

        // The swap restarts the windows, so the test waits again before the second drag.
        waitPlaying(windows, 1);
        // A drop 5 px from the grid top deletes: the device now in cell 1, the first one, is
        // stopped and the other keeps playing.
        drag(windows.grid, 1, target.getLeft() + target.getWidth() / 2, 5);
        assertTrue(first.isStop());
        assertFalse(second.isStop());
    }

    private static void waitPlaying(PagedDragDropGrid windows, int pos) throws Exception {
        Flows.until("window " + pos + " plays", () -> {
            PlayerCore pc = ((PlayCell) windows.grid.getChildAt(pos)).getPlayerCore();
            // A cell without a player core yet counts as not ready; otherwise the core's state
            // must read 2.
            return pc != null && pc.PlayCoreGetCameraPlayerState() == 2;
        });
    }

    /** Long press on a cell, move to (x, y) of the grid, release. */
    private static void drag(DragDropGrid grid, int from, int x, int y) {
        View cell = grid.getChildAt(from);
        int x0 = cell.getLeft() + cell.getWidth() / 2;
        int y0 = cell.getTop() + cell.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding longer than the system long-press timeout puts the grid into drag mode before
        // any move arrives.
        Flows.idle(ViewConfiguration.getLongPressTimeout() + 100);
        t = SystemClock.uptimeMillis();
        // A move to the midpoint comes before the move to the target, so the grid sees a path
        // rather than a single jump.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x) / 2, (y0 + y) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the drop handling and any animation time to finish before the test checks the
        // result.
        Flows.idle(500);
    }

    @Test
    public void hourWrapMovesTheDay() {
        Activity a = plainActivity();
        LinearLayout root = new LinearLayout(a);
        TextView start = new TextView(a);
        TextView end = new TextView(a);
        root.addView(start);
        root.addView(end);
        a.setContentView(root);
        start.setText("2024-03-05 23:07");
        end.setText("2024-03-07 12:00");
        // As SelectChannelFrg opens it for the start time.
        Calendar cal = Calendar.getInstance();
        // Built the same way the channel page builds it; the calendar is loaded from the start
        // text only after the popup is shown.
        DatePopuWindow popup = new DatePopuWindow(a, 1, cal, start, end, null);
        popup.setTimeType(SelectChannelFrg.TimeType.START);
        popup.showPopWindow(start);
        cal.setTime(Utils.strToDate(start.getText().toString()));
        popup.updataDate(cal);

        View hours = popup.getContentView().findViewById(R.id.time_hours);
        Flows.click(hours.findViewById(R.id.increment));
        // Raising the hour from 23 wraps to 00 and moves the date forward a day, keeping the
        // minutes.
        assertEquals("2024-03-06 00:07", start.getText().toString());
        Flows.click(hours.findViewById(R.id.decrement));
        // Lowering from 00 wraps back to 23 on the previous day.
        assertEquals("2024-03-05 23:07", start.getText().toString());
    }

    @Test
    public void playAdapterStartsBeforeItCompletes() {
        Activity a = plainActivity();
        PagedDragDropGrid grid = new PagedDragDropGrid(a);
        a.setContentView(grid);
        final List<String> calls = new ArrayList<String>();
        PlayAdapter adapter = new PlayAdapter(a, new PlayWindow(), grid, new ConcurrentHashMap<Integer, Device>(),
                new Player(), new onLayoutListener() {
                    @Override
                    public void onStarted(int windowsNum) {
                        calls.add("started " + windowsNum);
                    }

                    @Override
                    public void onCompleted(boolean isPlay) {
                        calls.add("completed " + isPlay);
                    }
                }, true, 1);
        // As PreviewFragment.onWndNumChanged and then swapWindow build the grid.
        grid.setAdapterOnly(adapter);
        grid.notifyDataSetChanged();
        Flows.idle(100);
        grid.notifyDataSetChanged(true);
        Flows.idle(100);
        // Each build reports onStarted with 4 windows and then onCompleted with true, in that
        // order.
        assertEquals(Arrays.asList("started 4", "completed true", "started 4", "completed true"), calls);
    }

    @Test
    public void stickyHeadersGroupItemsByHeaderId() {
        Activity a = plainActivity();
        StickyListHeadersListView list = new StickyListHeadersListView(a, null);
        a.setContentView(list);
        // Two items on the first day and one on the second, so two headers are expected among the
        // rows.
        list.setAdapter(new DayAdapter("2024-03-05 10:00", "2024-03-05 11:00", "2024-03-06 09:00"));
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        Flows.idle(100);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Each header row comes right before the first item of its day.
        assertEquals(Arrays.asList("2024-03-05", "2024-03-05 10:00", "2024-03-05 11:00", "2024-03-06",
                "2024-03-06 09:00"), rows);
        // Child 4 is the third item, so the listener gets position 2: header rows do not count
        // toward item positions.
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals(2, clicked[0]);
    }

    /** Date-time items under a header per day. */
    private static class DayAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final String[] items;

        DayAdapter(String... items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = new TextView(parent.getContext());
            v.setText(items[position]);
            return v;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView v = new TextView(parent.getContext());
            v.setText(items[position].substring(0, 10));
            return v;
        }

        @Override
        public long getHeaderId(int position) {
            // Items with the same first ten characters share a header id and so are grouped under
            // one header.
            return items[position].substring(0, 10).hashCode();
        }
    }
}
