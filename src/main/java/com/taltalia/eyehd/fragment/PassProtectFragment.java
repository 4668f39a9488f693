/*
 * Screen that turns password protection on or off and leads to changing the password. onResume
 * syncs the checkbox and the modify label with the flag stored in SpUtil. Clicks are routed
 * through the parent ConfigFragment: checking opens the setting screen, unchecking opens the
 * cancel screen, and the modify row only acts while protection is on.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;

public class PassProtectFragment extends BaseFrg implements View.OnClickListener {

    private ConfigFragment parent;
    private View mView;
    private CheckBox cbPassProtect;
    private LinearLayout llModifyPassProtect;
    private TextView tvModify;
    private ImageView ivBack;
    private ImageView ivSave;
    private TextView tvTitle;
    private String password;
    private String confirmPass;
    private ImageView ivMenu;
    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.i("onCreateView ");
        mView = inflater.inflate(R.layout.fragment_pass_protect_main, null);
        initView();
        setListener();
        return mView;
    }

    private void initView() {
        cbPassProtect = (CheckBox) mView.findViewById(R.id.cb_pass_protect);
        tvModify = (TextView) mView.findViewById(R.id.tv_modify_pass_protect);
        llModifyPassProtect = (LinearLayout) mView
                .findViewById(R.id.linearlayout_modify_pass_protect);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SpUtil.getInstance(getActivity()).getPasswordProtect()) {
            // The modify label turns black only while protection is enabled.
            tvModify.setTextColor(getResources().getColor(R.color.black));
        }
        // Runs on every resume, so the checkbox shows the stored flag rather than the tap. For
        // example, leaving the setting screen without saving shows it unchecked again.
        cbPassProtect.setChecked(SpUtil.getInstance(getActivity()).getPasswordProtect());
    }

    private void setListener() {
        cbPassProtect.setOnClickListener(this);
        llModifyPassProtect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (parent == null) {
            // Assumes the parent fragment is a ConfigFragment; it is cached after the first click.
            parent = (ConfigFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.cb_pass_protect:
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // state the user asked for.
                if (cbPassProtect.isChecked()) {
                    parent.toPassSettingFragment();
                } else {
                    parent.toCancelPassFragment();
                }
                break;
            case R.id.linearlayout_modify_pass_protect:
                // Without protection the modify row is ignored, because there is no stored
                // password to change.
                if (SpUtil.getInstance(getActivity()).getPasswordProtect()) {
                    parent.toPassModifyFragment();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
