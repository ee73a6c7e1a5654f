package app.userinfo.listener;

import app.dialog.GenderDialog;

import com.transsion.xuanniao.lib.user.center.view.UserInfoActivity;

/**
 * Gender dialog listener tied to the user info screen passed in.
 */
public class UserInfoBinder implements GenderDialog.Listener {

    public final UserInfoActivity activity;

    public UserInfoBinder(UserInfoActivity activity) {
        this.activity = activity;
    }

}
