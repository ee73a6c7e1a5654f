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

    /**
     * The gender code is the index plus one: 0 is male (1), 1 is female (2).
     */
    @Override
    public void onSelected(int index) {
        activity.presenter.genderIndex = index;
        activity.presenter.saveField("gender", String.valueOf(index + 1));
    }

}
