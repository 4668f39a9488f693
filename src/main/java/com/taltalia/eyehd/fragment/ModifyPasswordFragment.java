/*
 * Changes the stored protection password. Save compares the old entry with the number stored in
 * SpUtil, then requires a non-empty new password and confirmation that match. On success it stores
 * the new number and pops the parent ConfigFragment's child back stack.
 * Constants.modifypassprotectFrg is true from onCreateView until onDestroy, so other code can tell
 * this screen exists.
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
import com.taltalia.eyehd.utils.SpUtil;

public class ModifyPasswordFragment extends BaseFrg implements View.OnClickListener {

    private View mView;
    private ConfigFragment parent;
    private Button btSave;
    private EditText etOld;
    private EditText etConfirm;
    private EditText etNew;

    private ImageView ivBack;
    private ImageView ivSave;
    private TextView tvTitle;
    private String oldPass;
    private String newPass;
    private String newPassConifrm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_modify_password, null);
        initView();
        setListener();
        Constants.modifypassprotectFrg = true;
        return mView;
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    private void initView() {
        etOld = (EditText) mView.findViewById(R.id.et_input_old_pass);
        etNew = (EditText) mView.findViewById(R.id.et_input_new_pass);
        etConfirm = (EditText) mView
                .findViewById(R.id.et_confirm_new_pass_protect);
        btSave = (Button) mView.findViewById(R.id.bt_save_modify_pwd);
        ivBack = (ImageView) mView.findViewById(R.id.iv_back);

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
            case R.id.bt_save_modify_pwd:
                oldPass = etOld.getText().toString();
                newPass = etNew.getText().toString();
                newPassConifrm = etConfirm.getText().toString();
                // Each failed check shows a toast and breaks out of the switch, so the screen
                // stays open. The stored number must be non-null, since equals is called on it.
                // Example: old entry correct, new "1234", confirm "1243" gives the
                // different_password toast.
                if (TextUtils.isEmpty(oldPass)
                        || !SpUtil.getInstance(getActivity())
                        .getPasswordProtectNumber().equals(oldPass)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(newPass)) {
                    Toast.makeText(getActivity(), getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(newPassConifrm)) {
                    Toast.makeText(getActivity(), getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!newPassConifrm.equals(newPass)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.different_password),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The protect flag is set again along with the new number, and both are
                // overwritten in SpUtil before returning to the previous screen.
                SpUtil.getInstance(getActivity()).setPasswordProtect(true);
                SpUtil.getInstance(getActivity()).setPasswordProtectNumber(
                        newPass);
                parent.getChildFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here, not in onDestroyView, so the flag follows the fragment's lifetime rather
        // than its view's.
        Constants.modifypassprotectFrg = false;
    }
}
