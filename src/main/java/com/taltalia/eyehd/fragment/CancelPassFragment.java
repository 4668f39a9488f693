/*
 * Lets the user turn off password protection by re-entering the stored protection number. On save,
 * the typed text is compared with the number held in SpUtil; a match disables protection, clears
 * the number and closes this screen through the parent's child back stack, and a mismatch shows an
 * error toast. A static Constants flag marks this fragment as alive between view creation and
 * destruction.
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

public class CancelPassFragment extends BaseFrg implements View.OnClickListener {
    private View mView;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSave;
    private EditText etInputPassProtect;
    private String passProtect;
    private Button btSave;
    private ConfigFragment parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cancel_pass, null);
        initView();
        // Stays true until onDestroy resets it, so other code reading Constants can tell this
        // screen exists.
        Constants.cancelpassprotectFrg =true;
        setListener();
        return mView;
    }


    private void initView(){
        ivBack = (ImageView) mView.findViewById(R.id.iv_back);
        btSave = (Button) mView.findViewById(R.id.bt_save_cancel_pwd);
        etInputPassProtect = (EditText) mView.findViewById(R.id.et_input_pass_cancel);
    }

    private void setListener(){
        ivBack.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Parent is looked up on the first click and then reused; the cast means this fragment must
       // be hosted as a child of ConfigFragment.
       if (parent==null){
           parent = (ConfigFragment) getParentFragment();
       }
        switch (v.getId()){
            case R.id.iv_back:
                parent.getChildFragmentManager().popBackStack();
                break;
            case R.id.bt_save_cancel_pwd:
                passProtect = etInputPassProtect.getText().toString();
                // A blank entry fails here before any comparison, so it always shows the error
                // toast.
                if (!TextUtils.isEmpty(passProtect) &&
                        SpUtil.getInstance(getActivity()).getPasswordProtectNumber().equals(passProtect)) {
                    // The flag and the stored number are cleared together, so protection is fully
                    // removed.
                    SpUtil.getInstance(getActivity()).setPasswordProtect(false);
                    SpUtil.getInstance(getActivity()).setPasswordProtectNumber(null);
                    // The screen closes only after a match; on a mismatch the user stays here to
                    // retry.
                    parent.getChildFragmentManager().popBackStack();
                }else {
                    Toast.makeText(getActivity(),getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.cancelpassprotectFrg = false;
    }
}
