/*
 * Turns a failure code from the player SDK into a message in the language of the given context,
 * for showing after a failed login, registration or device connection.
 */
package com.taltalia.eyehd.constants;

import android.content.Context;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;

/**
 * Texts of the SDK's failure codes: the cloud's account codes (ClientCore.ERR_*) and the device
 * codes (-101 wrong user, -102 wrong password, -6150 device not reached).
 */
public class LoginStateCode {

    public static String GetDes(int errorCode, Context context) {
        int res;
        // Several codes share one text, so ERR_PASSWORD, -101 and -102 all show the
        // user-or-password error; any code not listed here falls to the generic operation-failed
        // text.
        switch (errorCode) {
            case ClientCore.ERR_NO_USER:
                res = R.string.login_username_not_registered;
                break;
            case ClientCore.ERR_PASSWORD:
            case -101:
            case -102:
                res = R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR;
                break;
            case ClientCore.ERR_USER_EXISTS:
                res = R.string.user_exist;
                break;
            case ClientCore.ERR_NOT_LOGGED_IN:
                res = R.string.loginfail;
                break;
            case ClientCore.ERR_NO_DEVICE:
                res = R.string.unKnow_device;
                break;
            case -6150:
                res = R.string.connect_fail;
                break;
            default:
                res = R.string.operation_fail;
                break;
        }
        // context must not be null, because the text is looked up through its resources.
        return context.getString(res);
    }
}
