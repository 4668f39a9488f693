package com.taltalia.eyehd.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.taltalia.eyehd.app.AndroidApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers: dates, phone id, network state, screen and files.
 */
public class Utils {
    /** The format of {@link #date2Str(Date)} and {@link #strToDate(String)}. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /** Formats with {@link #DATE_FORMAT}, e.g. "2024-03-05 14:07". */
    public static String date2Str(Date date) {
        return date2Str(date, DATE_FORMAT);
    }

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses {@link #DATE_FORMAT}. Any run of whitespace counts as one space (a TimeTextView puts a
     * line break after the date), and text after the minutes, such as ":ss", is ignored.
     *
     * @return the date, or null when the text does not parse
     */
    public static Date strToDate(String str) {
        if (str == null) {
            return null;
        }
        return strToDate(str.trim().replaceAll("\\s+", " "), DATE_FORMAT);
    }

    /**
     * @return the date, or null when the text does not parse
     */
    public static Date strToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            LogUtils.e("strToDate: cannot parse \"" + str + "\" as " + pattern);
            return null;
        }
    }

    /**
     * A stable id of this phone, used for push registration: the IMSI when READ_PHONE_STATE allows
     * it, else ANDROID_ID, else a random id generated once and kept.
     */
    public static String GetIMSI(Context context) {
        String id = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getSubscriberId();
                }
            } catch (SecurityException e) {
                LogUtils.w("GetIMSI: " + e);
            }
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("phone_id", Context.MODE_PRIVATE);
            id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("id", id).apply();
            }
        }
        return id;
    }

    /** The directory the cloud client keeps its configuration in. */
    public static String getConfigPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetwork(context) != null;
    }

    /** True when the connected network is mobile data. */
    public static boolean isMobileAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The screen size in pixels. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * @param v     the focused view, may be null
     * @param event a touch in window coordinates
     * @return true when v is an EditText and the touch falls outside it
     */
    public static boolean isHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        float x = event.getX();
        float y = event.getY();
        return x < left || x > left + v.getWidth() || y < top || y > top + v.getHeight();
    }

    /** The installed versionCode, or 0 if unknown. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's PlayerClient. */
    public static PlayerClient getClient() {
        return AndroidApplication.getInstance().getPc();
    }

    /**
     * The MIME type from the file name's extension, e.g. "image/jpeg"; the any-type wildcard when
     * unknown.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("png") || ext.equals("bmp") || ext.equals("gif")) {
            return "image/" + ext;
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        } else if (ext.equals("3gp")) {
            return "video/3gpp";
        } else if (ext.equals("avi")) {
            return "video/x-msvideo";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    /** True when some activity can handle the intent. */
    public static boolean hasApplication(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** The system status bar height in pixels, 0 if unknown. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isContains(Integer[] array, int value) {
        for (Integer i : array) {
            if (i != null && i == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPortait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Shows the bitmap, fading it in when fadeIn is true.
     */
    public static void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
        if (fadeIn) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(0x00000000),
                    new BitmapDrawable(imageView.getResources(), bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
