/*
 * Tests the file tab and its picture viewer against files a real PlayerCore saves, with a freshly
 * registered account logged in before each test. shoot plays the camera into the image and video
 * directories SpUtil reports and returns the saved files: pictures in sorted order, then the
 * recording. openFiles and shows open the tab and poll the grid until the expected number of cells
 * all carry decoded thumbnails. view opens one file through an item click and keeps the start
 * intent, so a later test can hand the viewer's result back to the main screen. touch and swipe
 * build raw multi-pointer MotionEvents for paging, tapping, pinching and long presses.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.activity.ImagePagerActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.activity.PlayVideoActivity;
import com.taltalia.eyehd.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The file tab and its viewer, on the snapshots and recordings a camera saved where the app told it. */
public class FileManagerTest extends AppTestBase {
    /**
     * Connection parameters handed unchanged to PlayerCore.InitParam in shoot.
     */
    private static final String CAMERA = "mode=2&vendor=1009&id=EYE0001A&addr=&port=0&user=admin&pwd=1234&ch=0&stream=2";
    /**
     * One day in milliseconds (86,400,000), used to backdate files onto earlier days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private MainActivity main;
    private GridView grid;
    /**
     * Set by view from a peek, so Flows.next can still consume the same intent; the delete test
     * later replays it through receiveResult.
     */
    private Intent viewerIntent;

    @Before
    public void login() throws Exception {
        // register returns the new account name, which is logged in with the same password, so
        // each test starts from its own account and main screen.
        main = Flows.login(Flows.register("pw"), "pw");
    }

    /** A playing camera saves pictures and one recording into the folders the preview set. */
    private File[] shoot(int pictures) throws Exception {
        SpUtil sp = SpUtil.getInstance(main);
        PlayerCore pc = new PlayerCore(main);
        // The album and video paths must be set before Play so the saved files land in the
        // directories the file tab lists.
        pc.InitParam(CAMERA, 0, null);
        pc.SetAlbumPath(sp.getImageDir());
        pc.SetVideoPath(sp.getVideoDir());
        pc.Play();
        // 800 ms of looper time lets playback start before the first snapshot request.
        Flows.idle(800);
        for (int i = 0; i < pictures; i++) {
            pc.SetSnapPicture(true);
            Thread.sleep(5);
        }
        // Recording runs for 1000 ms of looper time between the start and stop requests.
        pc.SetSnapVideo(true);
        Flows.idle(1000);
        pc.SetSnapVideo(false);
        pc.Stop();
        File[] files = new File[pictures + 1];
        // Sorting by path gives a fixed picture order; for shoot(2) the result is {picture 1,
        // picture 2, recording}, with the recording always at index pictures.
        File[] shots = new File(sp.getImageDir()).listFiles();
        Arrays.sort(shots);
        System.arraycopy(shots, 0, files, 0, pictures);
        // Only the first entry of the video directory is taken, since shoot records once.
        files[pictures] = new File(sp.getVideoDir()).listFiles()[0];
        return files;
    }


    private void openFiles(int count) throws Exception {
        // The grid is looked up only after the tab click, when the file view is shown.
        Flows.click(main.findViewById(R.id.rl_file));
        grid = (GridView) main.findViewById(R.id.file_grid);
        shows(count);
    }

    /** Waits until the grid shows this many files, each with its thumbnail. */
    private void shows(final int count) throws Exception {
        Flows.until(count + " files with thumbnails", new Callable<Boolean>() {
            public Boolean call() {
                // A cell without a decoded thumbnail fails the round before the count is compared,
                // so a grid with the right size but a placeholder image keeps waiting.
                for (View cell : cells()) {
                    if (shown(cell, R.id.grid_item) == null) {
                        return false;
                    }
                }
                // cells() is read again here, so the count reflects the grid as it stands when the
                // thumbnail check passed.
                return cells().size() == count;
            }
        });
    }

    /** The file cells of the grid, in order (headers and blank cells left out). */
    private List<View> cells() {
        List<View> cells = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only file cells contain a grid_item view; day headers and padding cells do not, so
            // they are skipped.
            if (grid.getChildAt(i).findViewById(R.id.grid_item) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private View cell(File f) {
        // The grid_item view is tagged with the file's full path (the grouping test reads the same
        // tag), so its parent is that file's cell.
        return (View) grid.findViewWithTag(f.getPath()).getParent();
    }

    /** The bitmap an image view of v shows (not one of the app's drawables), or null. */
    private static Bitmap shown(View v, int id) {
        Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // A bitmap decoded from a resource reports its resource id; -1 means it was not, so the
        // app's own placeholder drawables count as nothing shown.
        return b != null && shadowOf(b).getCreatedFromResId() == -1 ? b : null;
    }

    private ImagePagerActivity view(File f) throws Exception {
        View cell = cell(f);
        // Clicking with the cell's adapter position reaches the grid's item-click listener as a
        // user tap would.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        viewerIntent = shadowOf(main).peekNextStartedActivity();
        // next asserts the started class is ImagePagerActivity and builds it; the wait then holds
        // until the current page shows a decoded bitmap.
        final ImagePagerActivity viewer = Flows.next(main, ImagePagerActivity.class);
        Flows.until("the viewer shows the picture", new Callable<Boolean>() {
            public Boolean call() {
                return shown(page(viewer), R.id.image) != null;
            }
        });
        return viewer;
    }

    /** The page the viewer shows. */
    private static View page(ImagePagerActivity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's horizontal scroll
            // offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void touch(View v, long down, long at, int action, float... xy) {
        // The varargs are x,y pairs, one per pointer: four floats make two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in the order of the coordinate pairs.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Remaining arguments are meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, source 0 and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void swipe(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at (640, 400) and moves a quarter of dx every 20 ms; dx = -400 passes x
        // = 540, 440, 340, 240 and lifts at 240 after 100 ms.
        touch(v, t, t, MotionEvent.ACTION_DOWN, 640, 400);
        for (int i = 1; i <= 4; i++) {
            touch(v, t, t + 20 * i, MotionEvent.ACTION_MOVE, 640 + dx * i / 4, 400);
        }
        touch(v, t, t + 100, MotionEvent.ACTION_UP, 640 + dx, 400);
        // One second of looper time lets the pager finish its settle animation before the
        // indicator is read.
        Flows.idle(1000);
    }

    private static float scale(ImageView iv) {
        float[] m = new float[9];
        iv.getImageMatrix().getValues(m);
        // MSCALE_X is the horizontal scale of the image matrix, used as the zoom level.
        return m[Matrix.MSCALE_X];
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, which is how a deletion is
        // confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle(100);
    }

    @Test
    public void browseShowsTheFilesUnderTheirDayWithThumbnails() throws Exception {
        File[] files = shoot(1);
        openFiles(2);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The first grid child is the header for today's files, formatted yyyy-MM-dd.
        assertEquals(today, text(grid.getChildAt(0), R.id.header));
        View picture = cell(files[0]);
        View video = cell(files[1]);
        assertEquals("the snapshot", 180, shown(picture, R.id.grid_item).getHeight());
        assertNotNull(shown(video, R.id.grid_item));
        // The video tag is visible only on the recording's cell.
        assertEquals(View.GONE, picture.findViewById(R.id.tag_video).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.tag_video).getVisibility());
    }

    @Test
    public void theViewerPagesTogglesItsChromeAndZooms() throws Exception {
        File[] files = shoot(2);
        openFiles(3);
        ImagePagerActivity viewer = view(files[1]);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The file's index among the cells; the viewer's indicator shows it 1-based, out of 3.
        int at = cells().indexOf(cell(files[1]));
        assertEquals((at + 1) + "/3", text(viewer.getWindow().getDecorView(), R.id.indicator));
        // A left swipe (negative dx) moves to the next page unless the file is last: at = 1 gives
        // dx = -400 and "3/3", while at = 2 gives dx = 400 and "2/3".
        int dx = at < 2 ? -400 : 400;
        swipe(pager, dx);
        assertEquals((at < 2 ? at + 2 : at) + "/3", text(viewer.getWindow().getDecorView(), R.id.indicator));
        // Swiping back returns to the viewed file before the chrome checks.
        swipe(pager, -dx);
        Flows.idle(2000);
        View title = viewer.findViewById(R.id.rl_title);
        // After two seconds of looper time the title bar is expected to be hidden.
        assertEquals("landscape hides the chrome", View.GONE, title.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a single tap, which must show the
        // title and edit bars again.
        touch(pager, t, t, MotionEvent.ACTION_DOWN, 600, 400);
        touch(pager, t, t + 50, MotionEvent.ACTION_UP, 600, 400);
        Flows.idle(500);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_edit).getVisibility());

        ImageView image = (ImageView) page(viewer).findViewById(R.id.image);
        // The scale before any gesture, the baseline for both zoom checks.
        float base = scale(image);
        t = SystemClock.uptimeMillis();
        touch(image, t, t, MotionEvent.ACTION_DOWN, 500, 400);
        // The second finger's down carries pointer index 1 in the action's pointer-index bits; the
        // fingers then spread from 200 to 400 px apart, and the check needs only more than 10%
        // growth.
        touch(image, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 400, 700, 400);
        touch(image, t, t + 30, MotionEvent.ACTION_MOVE, 450, 400, 750, 400);
        touch(image, t, t + 50, MotionEvent.ACTION_MOVE, 400, 400, 800, 400);
        touch(image, t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 400, 800, 400);
        touch(image, t, t + 70, MotionEvent.ACTION_UP, 400, 400);
        float pinched = scale(image);
        assertTrue("pinch zooms", pinched > base * 1.1f);
        // Two taps 150 ms apart at the same spot form a double tap, which must zoom at least 5%
        // beyond the pinched scale.
        t = SystemClock.uptimeMillis() + 1000;
        touch(image, t, t, MotionEvent.ACTION_DOWN, 600, 400);
        touch(image, t, t + 50, MotionEvent.ACTION_UP, 600, 400);
        touch(image, t + 150, t + 150, MotionEvent.ACTION_DOWN, 600, 400);
        touch(image, t + 150, t + 200, MotionEvent.ACTION_UP, 600, 400);
        assertTrue("double tap zooms", scale(image) > pinched * 1.05f);
    }

    @Test
    public void aRecordingPlaysFromItsPlayMark() throws Exception {
        File[] files = shoot(1);
        openFiles(2);
        ImagePagerActivity viewer = view(files[1]);
        // On a recording's page the play mark is shown over the image; clicking it opens the
        // player.
        View mark = page(viewer).findViewById(R.id.iv_video_bg);
        assertEquals(View.VISIBLE, mark.getVisibility());
        Flows.click(mark);
        PlayVideoActivity player = Flows.next(viewer, PlayVideoActivity.class);
        // The player receives the recording's full path in the "path" extra.
        assertEquals(files[1].getPath(), player.getIntent().getStringExtra("path"));
        Flows.idle(1000);
        assertEquals("a frame of the recording", 180, shown(player.getWindow().getDecorView(), R.id.video_image).getHeight());
    }

    @Test
    public void shareTheViewedFileOrTheSelection() throws Exception {
        // Registers an activity that accepts both send actions for any MIME type, so the package
        // manager has somewhere to resolve the share intents.
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(target, filter);
        File[] files = shoot(1);
        openFiles(2);
        ImagePagerActivity viewer = view(files[0]);
        Flows.click(viewer.findViewById(R.id.iv_file_share));
        // Sharing from the viewer sends the one viewed picture as a single file Uri.
        Intent one = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/jpeg", one.getType());
        assertEquals(Uri.fromFile(files[0]), one.getParcelableExtra(Intent.EXTRA_STREAM));

        // The multi-share goes through the main screen's edit mode: enter it, select all, share.
        Flows.click(main.findViewById(R.id.iv_file_edit2));
        Flows.click(main.findViewById(R.id.iv_all_select_file));
        Flows.click(main.findViewById(R.id.iv_file_share));
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        assertEquals("file/*", all.getType());
        List<Uri> uris = all.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Select-all covers both files, the picture and the recording.
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(files[1])));
    }

    @Test
    public void deleteTheViewedFileOrTheSelectionAfterConfirming() throws Exception {
        File[] files = shoot(2);
        openFiles(3);
        ImagePagerActivity viewer = view(files[0]);
        Flows.click(viewer.findViewById(R.id.iv_file_delete));
        // Deletion happens only after the confirm dialog, after which the viewer finishes.
        confirm();
        assertFalse(files[0].exists());
        assertTrue(viewer.isFinishing());
        // The viewer's result is passed back to the main screen by hand; after that the grid must
        // drop to two cells.
        shadowOf(main).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shows(2);

        View video = cell(files[2]);
        long t = SystemClock.uptimeMillis();
        // A point 20 px inside the recording cell's top-left corner, in the grid's coordinates.
        float x = video.getLeft() + 20, y = video.getTop() + 20;
        touch(grid, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Holding 1000 ms of looper time before the up turns the touch into a long press.
        Flows.idle(1000);
        touch(grid, t, t + 1000, MotionEvent.ACTION_UP, x, y);
        Flows.idle(100);
        assertEquals("the long press went to edit mode", View.VISIBLE, main.findViewById(R.id.rl_edit2).getVisibility());
        assertTrue(main.findViewById(R.id.iv_file_delete).isEnabled());
        Flows.click(main.findViewById(R.id.iv_file_delete));
        assertTrue("not before confirming", files[2].exists());
        confirm();
        assertFalse(files[2].exists());
        // Only the selected recording is removed; the other picture stays.
        assertTrue(files[1].exists());
        shows(1);
    }

    @Test
    public void filesGroupByDayNewestFirst() throws Exception {
        File[] files = shoot(3);
        Calendar noon = Calendar.getInstance();
        // Noon keeps now - DAY and now - 2 * DAY on the previous two calendar days, whatever the
        // hour the test runs.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long now = noon.getTimeInMillis();
        files[0].setLastModified(now - 2 * DAY);
        files[1].setLastModified(now - DAY);
        // files[2] stays on today, one minute older than files[3].
        files[2].setLastModified(now - 60000);
        files[3].setLastModified(now);
        openFiles(4);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> shown = new ArrayList<String>();
        // Flattens the grid into header texts and file names, in display order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v.findViewById(R.id.header) != null) {
                shown.add(text(v, R.id.header));
            } else if (v.findViewById(R.id.grid_item) != null) {
                shown.add(new File((String) v.findViewById(R.id.grid_item).getTag()).getName());
            }
        }
        // Expected order is day header, then that day's files newest first: today with files[3]
        // then files[2], yesterday with files[1], two days ago with files[0].
        assertEquals(Arrays.asList(day.format(new Date(now)), files[3].getName(), files[2].getName(),
                day.format(new Date(now - DAY)), files[1].getName(),
                day.format(new Date(now - 2 * DAY)), files[0].getName()), shown);
    }

    @Test
    public void editModeCountsTheSelection() throws Exception {
        shoot(2);
        openFiles(3);
        View share = main.findViewById(R.id.iv_file_share);
        View delete = main.findViewById(R.id.iv_file_delete);
        Flows.click(main.findViewById(R.id.iv_file_edit2));
        // Entering edit mode selects nothing, and share and delete stay disabled until something
        // is selected.
        assertEquals(0, checked());
        assertFalse(share.isEnabled() || delete.isEnabled());
        Flows.click(cells().get(1));
        assertEquals(1, checked());
        assertTrue(share.isEnabled() && delete.isEnabled());
        // Tapping a selected cell again deselects it.
        Flows.click(cells().get(1));
        assertEquals(0, checked());
        assertFalse(share.isEnabled() || delete.isEnabled());
        Flows.click(main.findViewById(R.id.iv_all_select_file));
        assertEquals(3, checked());
        assertTrue(share.isEnabled() && delete.isEnabled());
        // A second select-all press clears the whole selection.
        Flows.click(main.findViewById(R.id.iv_all_select_file));
        assertEquals(0, checked());
        assertFalse(share.isEnabled() || delete.isEnabled());
        // Cancel is pressed with one cell selected; the edit bar and select marks must hide, and
        // re-entering edit mode must show nothing selected.
        Flows.click(cells().get(0));
        Flows.click(main.findViewById(R.id.iv_file_edit_cancel2));
        assertEquals(View.GONE, main.findViewById(R.id.rl_edit2).getVisibility());
        assertEquals(View.GONE, cells().get(0).findViewById(R.id.iv_item_select).getVisibility());
        Flows.click(main.findViewById(R.id.iv_file_edit2));
        assertEquals("cancel drops the selection", 0, checked());
    }

    private int checked() {
        int n = 0;
        for (View c : cells()) {
            ImageView mark = (ImageView) c.findViewById(R.id.iv_item_select);
            // A cell counts as selected only if its mark is visible and shows the
            // pictures_selected drawable.
            if (mark.getVisibility() == View.VISIBLE
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.pictures_selected) {
                n++;
            }
        }
        return n;
    }
}
