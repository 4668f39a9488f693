/*
 * Checks a remote server for a newer app build, then downloads and installs it.
 * resolveJsonFileIsSuccess runs resolveJSonFile on the shared ThreadPool. That method fetches a
 * JSON version description, parses it into the public static fields and copies four of them to
 * SpUtil. downloadApkFileInThread then runs downloadApkFile, which uses mApkFileName from that
 * parse to save the package in external storage while it updates total and currentProgress.
 * installNewApk opens the saved file, and deleteApkFile removes it after a cancelled download or
 * from AppInstallReceiver. The parse has to run first: both download and install build their paths
 * from mApkFileName, which is empty until then.
 */
package com.taltalia.eyehd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.task.ThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate {

    private static VersionUpdate instance;
    /** The update server; the system property eyehd.update.url points the app at another one. */
    private static final String SERVER_URL_PROPERTY = "eyehd.update.url";
    /**
     * Default base used when the system property is unset; every request path appends the app_name
     * string resource and a slash to this base.
     */
    private static final String SERVER_URL = "https://updates.example/update_Android/vEye_HD/";
    /**
     * Shared by all callers; downloadApkFile resets it to 0 at its start and after a cancel, and
     * adds each chunk's byte count while reading.
     */
    public static long total = 0; //已下载的apk文件字节数
    public static int currentProgress = 0; //存储下载apk文件百分比进度
    /**
     * 从服务器获取到的需要更新的apk信息
     */
    public static String mApkFileName = ""; //需要下载的apk名称
    public static String mVersionName = ""; //需要更新的apk版本名称
    public static String mVersionFeature = ""; //需要更新的apk版本更新特性描述
    public static String mVersionTime = ""; //需要更新的apk发布的时间
    public static String mApkFileSize = ""; //需要更新的apk文件大小
    /**
     * Stays -1 until resolveJSonFile reads versionCode. Each of these fields is assigned as soon
     * as it is read, so a parse that fails partway leaves some fields new and others old.
     */
    public static int mVersionCode = -1; //需要更新的apk版本号

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static VersionUpdate getInstance() {
        if (instance == null) {
            synchronized (VersionUpdate.class) {
                if (instance == null) {
                    instance = new VersionUpdate();
                }
            }
        }
        return instance;
    }

    /**
     * 开线程去解析json文件，解析完成后通过handler返回结果
     */
    public void resolveJsonFileIsSuccess(final LoadListener listener, final Context context) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Message 0 is sent before the network work starts. A second message follows with
                // what 1 on success or -1 on failure, and the same boolean goes under the "result"
                // key of its Bundle.
                handler.sendEmptyMessage(0);
                Boolean resolve = resolveJSonFile(handler, context, listener);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", resolve);
                msg.setData(bundle);
                if (resolve) {
                    msg.what = 1;
                }else {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 解析json文件
     */
    public boolean resolveJSonFile(Handler mHandler, Context context, LoadListener listener) {
        // The path is the base URL, then the app_name string, a slash, the app_name string again
        // and the suffix _versionInfo.exe.
        String jsonFilePath = System.getProperty(SERVER_URL_PROPERTY, SERVER_URL) + context.getResources().getString(R.string.app_name) + "/" + context.getResources().getString(R.string.app_name) + "_versionInfo.exe";
        try {
            StringBuilder stringJson = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(jsonFilePath);
            HttpParams params = client.getParams();
            // Allows 3000 ms to connect and 5000 ms between reads; a timeout throws into the outer
            // catch, which returns false.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpResponse response = client.execute(request);
            // Any status other than 200 returns false without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                // With no entity the text stays empty, so new JSONObject below throws
                // JSONException and the method returns false.
                if (entity != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                    try {
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Each line is re-joined with a newline, and the finally closes the
                            // reader even if a read throws.
                            stringJson.append(line + "\n");
                        }
                    } finally {
                        reader.close();
                    }
                }
                // The device language code, for example "zh" or "en", selects which key of the
                // first versionFeature object is shown.
                String lang = context.getResources().getConfiguration().locale.getLanguage();
                try {
                    JSONObject obj = new JSONObject(stringJson.toString());
                    //存储需要更新的版本信息
                    mVersionCode = obj.getInt("versionCode");
                    mApkFileName = obj.getString("apkFileName");
                    mVersionTime = obj.getString("apkReleaseTime");
                    mVersionName = obj.getString("versionName");
                    mApkFileSize = obj.getString("apkSize");
                    JSONArray arr = obj.getJSONArray("versionFeature");
                    // Only index 0 is read, and it holds one string per language key; an empty
                    // array makes get(0) throw JSONException, which returns false.
                    JSONObject description = (JSONObject) arr.get(0);
                    // Languages other than these five leave mVersionFeature at its previous value,
                    // which is empty on the first run. A listed language missing from the object
                    // throws and returns false.
                    switch (lang) {
                        case "zh":
                            mVersionFeature = description.getString("zh");
                            break;
                        case "en":
                            mVersionFeature = description.getString("en");
                            break;
                        case "it":
                            mVersionFeature = description.getString("it");
                            break;
                        case "ru":
                            mVersionFeature = description.getString("ru");
                            break;
                        case "pt":
                            mVersionFeature = description.getString("pt");
                            break;
                    }
                    // Only the four display strings are stored here; the version code and the apk
                    // file name stay in the static fields alone.
                    SpUtil.getInstance(context).setVersionName(mVersionName);
                    SpUtil.getInstance(context).setVersionFeature(mVersionFeature);
                    SpUtil.getInstance(context).setVersionTime(mVersionTime);
                    SpUtil.getInstance(context).setApkSize(mApkFileSize);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开线程进行下载，在这个线程中完成下载，返回下载是否成功
     */
    public void downloadApkFileInThread(final LoadListener listener, final Context context) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Uses the same message sequence as resolveJsonFileIsSuccess, but attaches no
                // Bundle, so the handler gets only what.
                Boolean result = downloadApkFile(context, handler);
                Message msg = Message.obtain();
                if (result) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 从网络端下载相应的安装包
     */
    private boolean downloadApkFile(Context context, Handler mHandler) {
        // Builds the package path from mApkFileName, which resolveJSonFile has to have filled in
        // this process; before that the name is empty.
        String apkFilePath = System.getProperty(SERVER_URL_PROPERTY, SERVER_URL) + context.getResources().getString(R.string.app_name) + "/" + mApkFileName + ".exe";
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(apkFilePath);
        // Counters are reset before the request so progress starts from 0 rather than from the
        // last download's values.
        total = 0;
        currentProgress = 0;
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // This is negative when the server sends no length; currentProgress then stays
                    // 0 below.
                    long altogether = entity.getContentLength(); //从请求返回的entity中，可以得到apk的文件大小
                    InputStream is = entity.getContent();
                    try {
                        // If external storage is not mounted, nothing is written and the method
                        // falls through to false; the finally still closes the input stream.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // A name containing a slash would resolve to a directory other than
                            // the storage root, so it is refused with false.
                            if (mApkFileName.contains("/")) {
                                return false;
                            }
                            File file = new File(Environment.getExternalStorageDirectory(), mApkFileName + ".apk");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                byte[] buf = new byte[1024];
                                int ch = -1;
                                while ((ch = is.read(buf)) > 0) {
                                    // The flag is checked once per 1024-byte chunk, so a cancel
                                    // takes effect after the next read, and the chunk just read is
                                    // not written.
                                    if (Constants.isStopVersionUpdate) { //中途取消下载
                                        break;
                                    }
                                    fileOutputStream.write(buf, 0, ch);
                                    total += ch;
                                    if (altogether > 0) {
                                        // Multiplying before dividing keeps integer precision, and
                                        // long math avoids int overflow on large files. Example:
                                        // 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                                        currentProgress = (int) ((total * 100) / altogether);
                                    }
                                }
                                // After a cancel the counters and the flag are reset, so the next
                                // download is not stopped at once. deleteApkFile then removes the
                                // file named by the apk name stored in SpUtil.
                                if (Constants.isStopVersionUpdate) {
                                    total = 0;
                                    currentProgress = 0;
                                    Constants.isStopVersionUpdate = false;
                                    deleteApkFile(context);
                                }
                            } finally {
                                fileOutputStream.close();
                            }
                            // This is reached after both a full download and a cancel, so true
                            // does not by itself mean the file is complete.
                            return true;
                        }
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安装下载的HD APK，也就是apk的名称==mApkFileName，这个名称是从服务器得到的
     *
     * @param context
     */
    public void installNewApk(Context context) {
        Intent intentOp = new Intent(Intent.ACTION_VIEW);
        // Mirrors the file name used by downloadApkFile; the package-archive MIME type asks the
        // system to open the file as an installable package.
        File file = new File(Environment.getExternalStorageDirectory(), mApkFileName + ".apk");
        intentOp.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intentOp);
    }

    /**
     * 删除下载的HD APK，apk的名称从SpUtil中保存的apk名称得到
     */
    public static void deleteApkFile(Context context) {
        // Reads the name from SpUtil rather than from mApkFileName; a name containing a slash is
        // skipped, like the check in downloadApkFile.
        String apkName = SpUtil.getInstance(context).getApkName();
        if (apkName.contains("/")) {
            return;
        }
        File apkFile = new File(Environment.getExternalStorageDirectory(), apkName + ".apk");
        if (apkFile.exists()) {
            // The result of delete is ignored, and a missing file makes the method do nothing.
            apkFile.delete();
        }
    }


    /*
        * 收到广播时把mIsNeedVersionUpdate置为false
        * 并将下载得到的HD APK文件删除
        */
    public static class AppInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected, so any broadcast delivered to this receiver triggers
            // both steps.
            SpUtil.getInstance(context).setIsNeedVersionUpdate(false);
            VersionUpdate.deleteApkFile(context);
        }
    }
}
