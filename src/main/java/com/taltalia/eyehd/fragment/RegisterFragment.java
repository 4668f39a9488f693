/*
 * Shows the registration screen, where a user either registers an account or goes on without one.
 * onCreateView looks up the views, reads the IMSI and config path, and then wires the two buttons.
 * Register checks the form fields in a fixed order and sends a User to UserHelper.userRegist. On
 * success it opens LoginFragment with the new credentials and saves them through SpUtil. The skip
 * button builds a fixed placeholder user and passes it to login.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFrg implements View.OnTouchListener{
    /**
     * The success callback reads username and pwd from these fields at the moment it runs, and
     * regist refills them on every click.
     */
    private String pwd;
    private String confirmPass;
    private String email;
    private String username;
    private EditText etName;
    private EditText etPwd;
    private EditText etConfirmPass;
    private EditText etEmail;
    private Button btRegister;
    private Button btFreeLog;

    /**
     * Filled once by initData; regist uses only imsi, while freeLog uses both.
     */
    private String imsi;
    private String configPath;

    private UserHelper userService = UserHelper.getInstance();
    private View mview;
    /**
     * Static, so it outlives this fragment and is shared by every instance; it is set true when
     * the view is destroyed and is not reset here.
     */
    public static boolean isFromLogintoRegister = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_register,container,false);
        mview.setOnTouchListener(this);
        initAppTitle(mview, getString(R.string.regist), 9);

        // initView must run before setListener, because the listeners attach to the buttons it
        // looks up.
        initView();
        initData();
        setListener();
        return mview;
    }


    private void initData() {

        imsi = Utils.GetIMSI(getActivity());
        configPath = Utils.getConfigPath(getActivity());

    }

    private void initView() {
        etName = (EditText) mview.findViewById(R.id.et_username_register);
        etPwd = (EditText) mview.findViewById(R.id.et_pwd_register);
        etConfirmPass = (EditText) mview.findViewById(R.id.et_pwd_confirm_register);
        etEmail = (EditText) mview.findViewById(R.id.et_email_register);
        btRegister = (Button) mview.findViewById(R.id.bt_regist_in_regist);
        btFreeLog = (Button) mview.findViewById(R.id.bt_free_log_register);
    }

    private void setListener() {
        btFreeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeLog();
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }


    private void freeLog() {
        // Sets the local-login flag before the placeholder user is handed to login.
        SpUtil.getInstance(getActivity()).setLocalLogin(true);
        User user = new User();
        user.setUsername("nologinuser");
        user.setPwd("nologinuser");
        user.setImsi(imsi);
        user.setConfigPath(configPath);
        login(user);
    }


    private void regist() {
        email = etEmail.getText().toString();
        confirmPass = etConfirmPass.getText().toString();
        username = etName.getText().toString();
        pwd    = etPwd.getText().toString();
        String emptyStr;

        // The checks run in this order and stop at the first failure, so only one message is shown
        // per click.
        if (isEmpty(username)) {
            emptyStr = getString(R.string.input_username);
            toast(emptyStr);
            return;
        }
        if (isEmpty(pwd)) {
            emptyStr = getString(R.string.input_pwd);
            toast(emptyStr);
            return;
        }
        // Needs at least 6 characters, so "abc12" (5) is rejected while "abc123" passes.
        if (pwd.length() < 6){
            emptyStr = getString(R.string.pwd_length);
            toast(emptyStr);
            return;
        }
        if (isEmpty(confirmPass)) {
            emptyStr = getString(R.string.input_confirm_pass);
            toast(emptyStr);
            return;
        }
        if (isEmpty(email)){
            emptyStr = getString(R.string.input_email);
            toast(emptyStr);
            return;
        }
        // The exact-match check runs only after both fields are known to be non-empty.
        if (!pwd.equals(confirmPass)){
            emptyStr = getString(R.string.different_password);
            toast(emptyStr);
            return;
        }

        Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
        Matcher matcher = pattern.matcher(email);
        boolean isMatch = matcher.matches();
        if(!isMatch){
            emptyStr = getString(R.string.email_error);
            toast(emptyStr);
            return;
        }


        User user = new User();
        user.setImsi(imsi);
        user.setUsername(username);
        user.setPwd(pwd);
        user.setEmail(email);

        try {
            userService.userRegist(user, new LoadListenerImpl(getActivity()) {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putBoolean("isFromeRegister", true);
                    bundle.putString("password", pwd);
                    loginFragment.setArguments(bundle);
                    // Swaps LoginFragment into the login container, with the username and password
                    // prefilled and the isFromeRegister flag set.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.relativlayout_login, loginFragment).commit();

                    SpUtil.getInstance(getActivity()).setLocalUserName(username);
                    SpUtil.getInstance(getActivity()).setPassword(pwd);

                    toast(getString(R.string.keep_your_account)
                    + "\n" + getString(R.string.username) +
                            username+" "+getString(R.string.pwd_register)+pwd);
                }


                @Override
                public void onFail(Object info) {
                    super.onFail();
                    // Expects info to be a String message, which is shown as-is.
                    String result = (String) info;
                    toast(result);
                }

            }, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs right after userRegist returns or throws, whatever the outcome of the attempt.
        AndroidApplication.getInstance().getPc().RealseClient();
    }


    @Override
    public void onDestroyView() {
        isFromLogintoRegister =true;
        super.onDestroyView();
    }
}
