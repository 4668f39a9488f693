/*
 * Finds the activity that handles MAIN and LAUNCHER in the app's package, builds it through setup
 * and visible, and prints its visible view tree. It then draws the window's decor view into a
 * bitmap and saves it as a PNG. dump walks the tree depth-first and prints one line per view.
 */
package com.taltalia.eyehd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the launcher activity under Robolectric for a person to look at: prints its view tree
 * (class, id name, text, place, size) and writes target/screenshots/launcher.png. Not part of the
 * suite (the name does not end in Test): mvn -q test -Dtest=AppLauncher
 */
@RunWith(EyeTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
        // Takes the first match; if the package has no launcher activity, get(0) throws.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // visible() attaches the window so the views have a size and a place before the dump and
        // the drawing.
        Activity activity = Robolectric.buildActivity(cls).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        File dir = new File("target/screenshots");
        // Creates the directory if it is missing.
        dir.mkdirs();
        File png = new File(dir, "launcher.png");
        // The bitmap has the decor view's laid-out size; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = String.format(" #0x%08x", v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] at = new int[2];
        // Position in screen coordinates, printed as x,y.
        v.getLocationOnScreen(at);
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " @" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level adds two spaces of indent.
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
