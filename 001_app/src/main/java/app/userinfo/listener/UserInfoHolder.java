package app.userinfo.listener;

import app.dialog.BirthdayDialog;

import com.transsion.xuanniao.lib.user.center.view.UserInfoActivity;

/**
 * Birthday dialog listener tied to the user info screen passed in.
 */
public class UserInfoHolder implements BirthdayDialog.Listener {

    public final UserInfoActivity activity;

    public UserInfoHolder(UserInfoActivity activity) {
        this.activity = activity;
    }

}
