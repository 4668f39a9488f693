/*
 * Builds the main menu list after login. Two parallel sets of names and icons are kept: seven rows
 * with a blank separator at index 3 for local login, and eight rows with the separator at index 4
 * otherwise. specialPosition marks that separator row. A remote version check stores an update
 * flag in SpUtil, and checkSettingIcon turns that flag into a marker on the settings row and
 * refreshes the adapter. Clicks skip the separator and map rows to MainActivity.switchContent
 * indexes with the separator taken out.
 */
package com.taltalia.eyehd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.MenuAdapter;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.utils.VersionUpdate;

/**
 * @ClassName: MenuFragment.java
 * @Description: main menu during after logging in
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View mView;

    private ListView lv;

    private String[] name;

    /**
     * Static, so it is shared by every instance; it is reset in each onCreateView from the login
     * mode.
     */
    private static int specialPosition;

    private String[] nameFreeLog;

    /**
     * Parallel to name: index 4 is 0 because that row is the blank separator.
     */
    private int[] icon = {R.drawable.main_btn_liveview,
            R.drawable.main_btn_playback, R.drawable.main_btn_device,
            R.drawable.main_btn_alarm, 0, R.drawable.main_btn_file,
            R.drawable.main_btn_setting, R.drawable.mian_btn_logout
    };

    private int[] iconFreeLog = {R.drawable.main_btn_liveview,
            R.drawable.main_btn_playback, R.drawable.main_btn_device, 0,
            R.drawable.main_btn_file, R.drawable.main_btn_setting,
            R.drawable.mian_btn_logout
    };

    /**
     * Extra marker icon for each row, the same length as the matching name array, where 0 means no
     * marker. Only index length-2 is ever changed, by checkSettingIcon.
     */
    private int[] iconVersionNew = {0, 0, 0, 0, 0, 0, 0, 0};
    private int[] iconFreeLogVersionNew = {0, 0, 0, 0, 0, 0, 0};

    private MenuAdapter adapter;

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.menu_fragment, null);
        specialPosition = SpUtil.getInstance(getActivity()).isLocalLogin() ? 3
                : 4;
        name = new String[]{getString(R.string.real_preview_menu),
                getString(R.string.playback_menu),
                getString(R.string.devmmanager_menu),
                getString(R.string.alarmmanager_menu),
                "",
                getString(R.string.filemanager_menu),
                getString(R.string.localesetting_menu),
                getString(R.string.userlogout_menu)
        };

        nameFreeLog = new String[]{getString(R.string.real_preview_menu),
                getString(R.string.playback_menu),
                getString(R.string.devmmanager_menu),
                "",
                getString(R.string.filemanager_menu),
                getString(R.string.localesetting_menu),
                getString(R.string.userlogout_menu)
        };
        judgeIsUpdateVersion(getActivity());
        // initView picks the array set by login mode and creates the adapter; initMenu then
        // attaches it to the list.
        initView();
        initMenu();
        return mView;
    }

    private void judgeIsUpdateVersion(final Context context) {
        int currentVersionCode = Utils.getAppVersionCode(context);
        VersionUpdate.getInstance().resolveJsonFileIsSuccess(new LoadListenerImpl() {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A remote version code higher than the installed one stores the apk file name and
                // sets the update flag. Otherwise the flag is cleared, and a failed check leaves
                // the stored flag as it was and only re-applies it.
                if (VersionUpdate.mVersionCode > currentVersionCode) {
                    SpUtil.getInstance(context).setApkName(VersionUpdate.mApkFileName);
                    SpUtil.getInstance(context).setIsNeedVersionUpdate(true);
                    checkSettingIcon();
                } else {
                    SpUtil.getInstance(context).setIsNeedVersionUpdate(false);
                    checkSettingIcon();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                checkSettingIcon();
            }
        }, context);
    }

    private void checkSettingIcon() {
        if (!SpUtil.getInstance(getActivity()).getIsNeedVersionUpdate()) {
            // Index length-2 is the local settings row in both layouts: index 6 of 8 in name and
            // index 5 of 7 in nameFreeLog.
            iconVersionNew[(iconVersionNew.length) - 2] = 0;
            iconFreeLogVersionNew[(iconFreeLogVersionNew.length) - 2] = 0;
        } else {
            iconVersionNew[(iconVersionNew.length) - 2] = R.drawable.icon_arrowlistright_new;
            iconFreeLogVersionNew[(iconFreeLogVersionNew.length) - 2] = R.drawable.icon_arrowlistright_new;
        }
        adapter.notifyDataSetChanged();
    }

    private void initMenu() {
        lv.setAdapter(adapter);
    }

    private void initView() {
        if (SpUtil.getInstance(getActivity()).isLocalLogin()) {
            lv = (ListView) mView.findViewById(R.id.menu_list);
            adapter = new MenuAdapter(getActivity(), nameFreeLog, iconFreeLog,
                    iconFreeLogVersionNew, specialPosition);
            lv.setOnItemClickListener(this);
        } else {
            lv = (ListView) mView.findViewById(R.id.menu_list);
            adapter = new MenuAdapter(getActivity(), name, icon,
                    iconVersionNew, specialPosition);
            lv.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (activity == null) {
            // The host must be a MainActivity for this cast.
            activity = (MainActivity) getActivity();
        }
        // Acts on any row except the separator. Example with specialPosition 4: row 3 calls
        // switchContent(3), row 5 (file manager) calls switchContent(4), and row 4 does nothing.
        if (position < specialPosition || position > specialPosition) {
            // Stores the raw list position, not the shifted content index, then refreshes the
            // rows.
            Constants.rightMenuLastSelectedPosition = position;
            if (position > specialPosition) {
                activity.switchContent(position - 1);
            } else {
                activity.switchContent(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public MenuAdapter getAdapter() {
        return this.adapter;
    }
}
