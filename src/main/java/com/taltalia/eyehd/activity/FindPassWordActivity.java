/*
 * Requests a password reset email for a username, prefilling the field from the "username" intent
 * extra. A click on the send button runs findPassWord, which checks for a non-empty name and an
 * available network before calling UserHelper.findPassWord. On success, the button shows the
 * returned email and stays unclickable for 3000 ms before its label is restored; on failure, the
 * returned message is shown as a toast.
 */
package com.taltalia.eyehd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etFindUserName;
    private Button btSendtoEmail;
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);
        initAppTitle(getString(R.string.login), 1);
        initView();
    }

    private void initView() {
        etFindUserName = (EditText)findViewById(R.id.et_find_username);
        etFindUserName.setOnClickListener(this);
        btSendtoEmail = (Button) findViewById(R.id.bt_send_to_email);
        btSendtoEmail.setClickable(true);
        btSendtoEmail.setOnClickListener(this);
        String name = getIntent().getStringExtra("username");
        etFindUserName.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_to_email:
                findPassWord();
                break;
        }
    }

    /**
     * Checks run in order: an empty name is reported before the network check, and the request
     * starts only when both pass.
     */
    private void findPassWord() {
        username = getText(etFindUserName);
        if (isEmpty(username)) {
            toast(getString(R.string.input_username));
        }else if (!Utils.isNetworkAvailable(this)) {
            toast(getString(R.string.networkerro));
        } else {
            UserHelper.getInstance().findPassWord(username, new LoadListenerImpl(this) {

                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    // Success and failure results are both cast to String: the address the
                    // password went to, or the error text.
                    String email = (String) result;
                    btSendtoEmail.setText(getString(R.string.has_sent) +" : "+ email);
                    // Blocks repeat requests until the delayed runnable restores the label and
                    // clickability 3000 ms later.
                    btSendtoEmail.setClickable(false);
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            btSendtoEmail.setText(getString(R.string.send_password_to_email));
                            btSendtoEmail.setClickable(true);

                        }
                    }, 3000);

                }



                @Override
                public void onFail(Object result) {
                    super.onFail(result);
                    String error = (String) result;
                    toast(error);

                }
            }, this);
        }
    }
}
