/*
 * Builds the login screen from saved settings or from the registration arguments, then waits for
 * one of three buttons. initView must run before initData and setListener, because both use the
 * fields it fills. The two checkboxes write their state to SpUtil as soon as they change. The
 * login and free-login buttons each set the local-login flag, build a User with newUser and pass
 * it to the inherited login. The lost-password button opens FogotPassActivity with whatever
 * username is typed.
 */
package com.taltalia.eyehd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.FogotPassActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;

/**
 * Login form shown in R.id.relativlayout_login, the fragment twin of LoginActivity. Its title bar
 * (mode 8) leads to RegisterFragment, which comes back here with the arguments "username",
 * "isFromeRegister" and "password" after a registration. Logging in goes through BaseFrg.login.
 */
public class LoginFragment extends BaseFrg implements View.OnTouchListener {

    private View mView;
    private EditText etUsername;
    private EditText etPassword;
    private CheckBox cbRememberPass;
    private CheckBox cbAutoLogin;
    private Button btLogin;
    private Button btFreeLog;
    private Button btLossPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment system adds the returned view to the container itself, so it is not
        // attached here.
        mView = inflater.inflate(R.layout.fragment_login, container, false);
        // Swallows touches so they do not reach the views under this fragment.
        mView.setOnTouchListener(this);
        initAppTitle(mView, getString(R.string.login), 8);
        // Order matters: initData and setListener use the views found here. initData also runs
        // before the listeners exist, so its setChecked calls write nothing back to SpUtil.
        initView();
        initData();
        setListener();
        return mView;
    }

    private void initView() {
        etUsername = (EditText) mView.findViewById(R.id.et_username);
        etPassword = (EditText) mView.findViewById(R.id.et_pwd_login);
        cbRememberPass = (CheckBox) mView.findViewById(R.id.cb_login_remember_psw);
        cbAutoLogin = (CheckBox) mView.findViewById(R.id.cb_login_auto_login);
        btLogin = (Button) mView.findViewById(R.id.bt_login);
        btFreeLog = (Button) mView.findViewById(R.id.bt_free_log);
        btLossPassword = (Button) mView.findViewById(R.id.bt_loss_password);
    }

    /**
     * After a registration the new account fills the form; otherwise the last account saved by
     * BaseFrg.login or RegisterFragment, with its password only when it is remembered.
     */
    private void initData() {
        SpUtil sp = SpUtil.getInstance(getActivity());
        cbRememberPass.setChecked(sp.getRemenberPass());
        cbAutoLogin.setChecked(sp.getAutoLogin());
        Bundle args = getArguments();
        // With no arguments bundle, or with the flag absent, getBoolean returns false and the
        // saved account is used instead.
        if (args != null && args.getBoolean("isFromeRegister", false)) {
            etUsername.setText(args.getString("username"));
            etPassword.setText(args.getString("password"));
        } else {
            // An unset name reads as "", which leaves the field blank. The password stays blank
            // unless remembering is on.
            etUsername.setText(sp.getLocalUserName());
            if (sp.getRemenberPass()) {
                etPassword.setText(sp.getPassword());
            }
        }
    }

    private void setListener() {
        // Same coupling as LoginActivity: auto login implies remembering the password, and
        // forgetting it turns auto login off.
        cbRememberPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.getInstance(getActivity()).setRemenberPass(isChecked);
                if (!isChecked) {
                    // This fires the auto-login listener with false, which only stores false, so
                    // there is no loop. setChecked with an unchanged value fires no listener.
                    cbAutoLogin.setChecked(false);
                }
            }
        });
        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.getInstance(getActivity()).setAutoLogin(isChecked);
                if (isChecked) {
                    cbRememberPass.setChecked(true);
                }
            }
        });
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                // The username is checked first, so with both fields empty only the username
                // prompt shows.
                if (isEmpty(username)) {
                    toast(getString(R.string.input_username));
                } else if (isEmpty(password)) {
                    toast(getString(R.string.input_pwd));
                } else {
                    // The flag is stored before login starts, so the login code sees an account
                    // login. The free-login button stores true instead.
                    SpUtil.getInstance(getActivity()).setLocalLogin(false);
                    login(newUser(username, password));
                }
            }
        });
        btFreeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.getInstance(getActivity()).setLocalLogin(true);
                // Free login uses a fixed name and password and never reads the form fields.
                login(newUser("nologinuser", "nologinuser"));
            }
        });
        btLossPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FogotPassActivity.class);
                // The text is passed even when empty, which gives an empty string extra.
                intent.putExtra("username", etUsername.getText().toString());
                startActivity(intent);
            }
        });
    }

    private User newUser(String username, String password) {
        User u = new User();
        u.setUsername(username);
        u.setPwd(password);
        // Every User built here carries the IMSI and config path from Utils along with the
        // credentials.
        u.setImsi(Utils.GetIMSI(getActivity()));
        u.setConfigPath(Utils.getConfigPath(getActivity()));
        return u;
    }
}
