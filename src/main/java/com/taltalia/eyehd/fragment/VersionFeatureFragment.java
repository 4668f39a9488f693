/*
 * Shows the details of an available app update, such as version name, release time, size and
 * feature text, all read from SpUtil, and lets the user start or stop its download. The begin
 * button starts VersionUpdate's download, showing a warning dialog first when only mobile data is
 * up. While the fragment is started, a background loop on the shared pool posts a message to the
 * handler once a second. The handler redraws the progress bar and downloaded size from
 * VersionUpdate's static currentProgress and total, which the stop button and the download
 * callbacks reset to zero.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.utils.VersionUpdate;

import java.text.DecimalFormat;

public class VersionFeatureFragment extends BaseFrg implements View.OnClickListener {

    private View mView;
    private ImageView ivBack;
    private TextView tvVersionTime;
    private TextView tvVersionTitle;
    private TextView tvVersionFeature;
    private TextView tvApkName;
    private TextView tvVersionMessage;
    private TextView tvProgressShow;
    private ImageView ivBeginUpdate;
    private ImageView ivStopUpdate;
    private ProgressBar progressBar;
    private ConfigFragment parent;
    /**
     * Static, so it outlives any one fragment instance; while it is non-null,
     * showDialogInVersionUpdate does nothing. This keeps the warning dialog to one at a time until
     * a button, a cancel or onDestroy sets it back to null.
     */
    private static AlertDialog.Builder builder = null;
    private static final int START_UPDATE_PROGRESSBAR = 1;
    private Message msg;


    /**
     * Created without a Looper, so it runs on the thread that builds the fragment; the polling
     * loop posts START_UPDATE_PROGRESSBAR here so its view updates happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_UPDATE_PROGRESSBAR:
                    // Zero progress, as after a stop or reset, shows the same "0.00B/size" text
                    // that initView sets.
                    if (VersionUpdate.currentProgress != 0) {
                        progressBar.setProgress(VersionUpdate.currentProgress);
                        // The numerator is VersionUpdate.total formatted by initByteString; the
                        // denominator is the stored size text, used as is.
                        tvProgressShow.setText(initByteString() + "/" + SpUtil.getInstance(getActivity()).getApkSize());
                    } else {
                        progressBar.setProgress(0);
                        tvProgressShow.setText("0.00B/" + SpUtil.getInstance(getActivity()).getApkSize());
                    }
                    break;
            }
        }
    };
    /**
     * Set on the UI thread in onStart and onResume, cleared in onPause, and read by the polling
     * loop; volatile makes each change visible to that loop.
     */
    private volatile boolean isThreadRun = false;
    /**
     * The most recently submitted loop; any older loop sees it is no longer this reference and
     * ends.
     */
    private volatile progressThread progressLoop;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Persian, Arabic and Hebrew locales get the separate _fa layout; every other language
        // uses the default one.
        if (getResources().getConfiguration().locale.getLanguage().equals("fa") || getResources().getConfiguration().locale.getLanguage().equals("ar")
                || getResources().getConfiguration().locale.getLanguage().equals("he"))
        {
            mView = inflater.inflate(R.layout.activity_version_feature_fa, null);
        }else {
            mView = inflater.inflate(R.layout.activity_version_feature, null);
        }
        // initView looks up views in mView, so it must run after inflation.
        initView();
        return mView;
    }


    private void initView() {
        ivBack = (ImageView) mView.findViewById(R.id.iv_back);
        tvVersionTime = (TextView) mView.findViewById(R.id.version_time);
        tvVersionTitle = (TextView) mView.findViewById(R.id.version_message_feature_title);
        tvVersionFeature = (TextView) mView.findViewById(R.id.version_message_feature);
        tvApkName = (TextView) mView.findViewById(R.id.tv_apk_name);
        tvProgressShow = (TextView) mView.findViewById(R.id.tv_file_progress);
        tvVersionMessage = (TextView) mView.findViewById(R.id.tv_version_message);
        ivBeginUpdate = (ImageView) mView.findViewById(R.id.iv_begin_update);
        ivStopUpdate = (ImageView) mView.findViewById(R.id.iv_stop_update);
        ivBeginUpdate.setOnClickListener(this);
        ivStopUpdate.setOnClickListener(this);
        progressBar = (ProgressBar) mView.findViewById(R.id.pb_version_update);
        ivBack.setOnClickListener(this);
        // These labels only show values SpUtil stored earlier; nothing here fetches them.
        tvApkName.setText("vEye HD V" + SpUtil.getInstance(getActivity()).getVersionName());
        tvVersionTime.setText("[" + getString(R.string.release_time) + "] " + SpUtil.getInstance(getActivity()).getVersionTime());
        tvVersionTitle.setText("[" + getString(R.string.update_describe) + "] ");
        tvVersionMessage.setText(getString(R.string.apk_file_size) + ":" + SpUtil.getInstance(getActivity()).getApkSize());
        tvProgressShow.setText("0.00B/" + SpUtil.getInstance(getActivity()).getApkSize());
    }

    /**
     * Swaps the size line for the progress bar and counter while a download runs, and back when
     * idle; callers pair it with swapping the begin and stop buttons.
     */
    private void updateVersionText(boolean isUpdating) {
        if (isUpdating) {
            tvVersionMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tvProgressShow.setVisibility(View.VISIBLE);
        } else {
            tvVersionMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvProgressShow.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public void showDialogInVersionUpdate(Context context) {
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.network_to_mobile_warning);
            // Dismissing without a button, such as with the back key, restores the idle buttons
            // but leaves the shared counters as they are.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    builder = null;
                    updateVersionText(false);
                    ivStopUpdate.setVisibility(View.GONE);
                    ivBeginUpdate.setVisibility(View.VISIBLE);
                }
            });

            // The negative button carries the OK label and means continue: it stores the choice in
            // Constants.isClickedContinue, so later begin clicks on mobile data skip this dialog,
            // and then starts the download.
            builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Button clicks dismiss without calling the cancel listener
                            builder = null;
                            Constants.isClickedContinue = true;
                            beginDownloadApk();
                        }
                    });

            // The positive button carries the Cancel label: it restores the idle view and zeroes
            // the shared counters so the handler draws zero progress.
            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            builder = null;
                            Constants.isCliekedCancel = true;
                            updateVersionText(false);
                            ivStopUpdate.setVisibility(View.GONE);
                            ivBeginUpdate.setVisibility(View.VISIBLE);
                            VersionUpdate.currentProgress = 0;
                            VersionUpdate.total = 0;
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Resolved on first click; the cast requires this fragment to be a child of
        // ConfigFragment, whose child back stack the back button pops.
        if (null == parent) {
            parent = (ConfigFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.iv_back:
                parent.getChildFragmentManager().popBackStack();
                break;
            case R.id.iv_begin_update:
                // Once stop has set isStopVersionUpdate, begin clicks do nothing; in this class
                // only the download's onFail clears the flag.
                if (!Constants.isStopVersionUpdate) {
                    updateVersionText(true);
                    ivStopUpdate.setVisibility(View.VISIBLE);
                    ivBeginUpdate.setVisibility(View.GONE);
                } else {
                    break;
                }
                // Mobile data without Wi-Fi shows the warning unless the user already chose to
                // continue; any other network state downloads directly.
                if (Utils.isNetworkAvailable(getActivity())
                        && Utils.isMobileAvailable(getActivity())
                        && !Utils.isWifiAvailable(getActivity())) {
                    if (!Constants.isClickedContinue) {
                        showDialogInVersionUpdate(getActivity());
                        break;
                    } else {
                        beginDownloadApk();
                        break;
                    }

                }
                beginDownloadApk();
                break;
            case R.id.iv_stop_update:
                // Stop resets the view and shared counters and raises isStopVersionUpdate, which
                // the download's onSuccess checks before installing.
                updateVersionText(false);
                ivStopUpdate.setVisibility(View.GONE);
                ivBeginUpdate.setVisibility(View.VISIBLE);
                VersionUpdate.currentProgress = 0;
                VersionUpdate.total = 0;
                Constants.isStopVersionUpdate = true;
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart submits a new polling loop, and onResume submits one again when onPause
        // ended it by clearing isThreadRun. A newer loop replaces an older one, so at most one
        // loop keeps posting.
        isThreadRun = true;
        progressLoop = new progressThread();
        ThreadPool.getInstance().getExecutorService().execute(progressLoop);
        // Non-zero shared progress means a download is still counted from an earlier visit, so the
        // stop button and progress view come back.
        if (VersionUpdate.currentProgress != 0) {
            ivStopUpdate.setVisibility(View.VISIBLE);
            ivBeginUpdate.setVisibility(View.GONE);
            updateVersionText(true);
        } else {
            ivStopUpdate.setVisibility(View.GONE);
            ivBeginUpdate.setVisibility(View.VISIBLE);
            updateVersionText(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a loop only if onPause ended the last one; right after onStart the flag is
        // already true and nothing is submitted.
        if (!isThreadRun) {
            isThreadRun = true;
            progressLoop = new progressThread();
            ThreadPool.getInstance().getExecutorService().execute(progressLoop);
        }
        // Both outcomes show the feature text SpUtil holds, so a failed refresh still shows the
        // last saved text.
        VersionUpdate.getInstance().resolveJsonFileIsSuccess(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                tvVersionFeature.setText(SpUtil.getInstance(getActivity()).getVersionFeature());
            }

            @Override
            public void onFail(Object result) {
                tvVersionFeature.setText(SpUtil.getInstance(getActivity()).getVersionFeature());
            }
        }, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop sees the cleared flag at its next check, within about a second, and returns.
        isThreadRun = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static guard so a later fragment instance can show the warning dialog again.
        builder = null;
    }

    /**
     * Runs on the shared thread pool and only posts messages; it never touches views itself.
     */
    public class progressThread extends Thread {
        @Override
        public void run() {
            // Ends when onPause clears the flag or when a newer loop has replaced this one in
            // progressLoop.
            while (isThreadRun && progressLoop == this) {
                msg = new Message();
                msg.what = START_UPDATE_PROGRESSBAR;
                handler.sendMessage(msg);
                try {
                    // An interrupt only cuts this sleep short; the loop keeps going while its
                    // condition holds.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats VersionUpdate.total with two decimals in B, K or M, dividing by 1024 or 1048576; for
     * example 1536 gives 1.5 and so "1.50K", and 3145728 gives "3.00M".
     */
    private String initByteString() {
        long fileLength = VersionUpdate.total;
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileLength < 1024) {
            fileSizeString = df.format((double) fileLength) + "B";
        } else if (fileLength < 1048576) {
            fileSizeString = df.format((double) fileLength / 1024) + "K";
        } else if (fileLength < 1073741824) {
            fileSizeString = df.format((double) fileLength / 1048576) + "M";
        }
        return fileSizeString;
    }

    public void beginDownloadApk() {

        // Hands the download to VersionUpdate with callbacks that reset the view and shared
        // counters when the transfer ends.
        VersionUpdate.getInstance().downloadApkFileInThread(new LoadListenerImpl() {
                                                                @Override
                                                                public void onSuccess(Object result) {
                                                                    super.onSuccess(result);
                                                                    // Installs only if stop was not pressed and progress
                                                                    // reached 100; the counters and idle view are reset
                                                                    // first so a later visit starts from zero.
                                                                    if (!Constants.isStopVersionUpdate) {
                                                                        if (VersionUpdate.currentProgress == 100) {
                                                                            VersionUpdate.currentProgress = 0;
                                                                            VersionUpdate.total = 0;
                                                                            updateVersionText(false);
                                                                            ivStopUpdate.setVisibility(View.GONE);
                                                                            ivBeginUpdate.setVisibility(View.VISIBLE);
                                                                            VersionUpdate.getInstance().installNewApk(getActivity());
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFail() {
                                                                    // A failed download resets the view, counters and
                                                                    // stop flag, then deletes the APK file so the next
                                                                    // attempt starts fresh.
                                                                    super.onFail();
                                                                    //下载文件失败，回到初始界面
                                                                    updateVersionText(false);
                                                                    Constants.isStopVersionUpdate = false;
                                                                    ivStopUpdate.setVisibility(View.GONE);
                                                                    ivBeginUpdate.setVisibility(View.VISIBLE);
                                                                    progressBar.setProgress(0);
                                                                    tvProgressShow.setText("0.00B/" + SpUtil.getInstance(getActivity()).getApkSize());
                                                                    VersionUpdate.currentProgress = 0;
                                                                    VersionUpdate.total = 0;
                                                                    VersionUpdate.deleteApkFile(getActivity());
                                                                }

                                                                @Override
                                                                public void onLittleData(Object result) {
                                                                    super.onLittleData(result);
                                                                }
                                                            },
                getActivity());

    }
}
