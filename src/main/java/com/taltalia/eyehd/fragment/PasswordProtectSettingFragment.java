/*
 * Sets a new protection password. Two fields must both be non-empty and equal; then the protect
 * flag and the number are stored in SpUtil and the parent ConfigFragment's child back stack is
 * popped. Unlike the modify screen, no old password is checked here.
 * Constants.passprotectSettingFrg is true from onCreateView until onDestroy.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;

/**
 * @ClassName: PasswordProtectSettingFragment
 * @Description: 密码保护设置界面
 */
public class PasswordProtectSettingFragment extends BaseFrg implements View.OnClickListener {

    private ConfigFragment parent;
    private View mView;
    private Button btSave;
    private EditText etInputPassProtect;
    private EditText etConfirmPassProtect;
    private String passProtect;
    private String confirmPassProtect;
    private ImageView ivBack;
    private ImageView ivSave;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_setting_pass_protect, null);
        initView();
        setListener();
        // Global marker that this screen exists, cleared in onDestroy.
        Constants.passprotectSettingFrg = true;
        LogUtils.i("popBackStack onCreate");
        return mView;
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) mView.findViewById(R.id.iv_back);

        btSave = (Button) mView.findViewById(R.id.bt_save_setting_pwd);
        etInputPassProtect = (EditText) mView.findViewById(R.id.et_input_pass);
        etConfirmPassProtect = (EditText) mView
                .findViewById(R.id.et_confirm_pass);
    }

    @Override
    public void onClick(View v) {
        if (parent == null) {
            // Assumes the parent fragment is a ConfigFragment; it is cached after the first click.
            parent = (ConfigFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.iv_back:
                parent.getChildFragmentManager().popBackStack();
                break;
            case R.id.bt_save_setting_pwd:
                passProtect = etInputPassProtect.getText().toString();
                confirmPassProtect = etConfirmPassProtect.getText().toString();
                // The else-if chain shows at most one toast and keeps the screen open on any
                // failure. Example: "1234" and "" gives input_pwd; "1234" and "4321" gives
                // different_password; "1234" twice saves.
                if (TextUtils.isEmpty(passProtect)) {
                    Toast.makeText(getActivity(), getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassProtect)) {
                    Toast.makeText(getActivity(), getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                } else if (!passProtect.equals(confirmPassProtect)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.different_password),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is stored together with the number, so a resumed
                    // PassProtectFragment shows its checkbox checked.
                    SpUtil.getInstance(getActivity()).setPasswordProtect(true);
                    SpUtil.getInstance(getActivity()).setPasswordProtectNumber(
                            passProtect);
                    // Pops back to the screen that opened this one; the Back image does the same
                    // without saving anything.
                    parent.getChildFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, so the flag stays true while the fragment is on the back stack
        // even if its view is gone.
        Constants.passprotectSettingFrg = false;
    }
}
