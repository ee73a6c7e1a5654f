/*
 * Shows the user's profile (avatar, nickname, gender, birthday, region) from the Account.Data
 * passed under the "params" extra. The presenter holds that data as the one copy the screen reads
 * and hands back. Each row click either opens a sub-activity for a result (avatar 5001, region
 * 5002, nickname 5003) or shows a gender or birthday dialog whose listener is bound to this
 * activity. Returned avatar and nickname values are written into presenter.accountData and the
 * views are refilled by onAccountLoaded, while a picked region goes to presenter.saveField. The
 * back key and the back button both return the possibly edited data under "params" with RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.center.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.dialog.BirthdayDialog;
import app.dialog.GenderDialog;
import app.userinfo.listener.UserInfoBinder;
import app.userinfo.listener.UserInfoHolder;
import app.usercenter.presenter.UserInfoPresenter;
import app.usercenter.presenter.UserInfoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

/**
 * 个人资料页面
 */
public class UserInfoActivity extends BaseActivity implements UserInfoView {

    /**
     * Created in onCreate; its accountData is what every row, the dialogs and the returned result
     * work from.
     */
    public UserInfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_user_info);
        presenter = new UserInfoPresenter();
        // The presenter reaches this view through contextProvider; onDestroy clears it again.
        presenter.contextProvider = this;
        // Stays null if the launcher sent no "params" extra; onAccountLoaded then skips filling
        // and the portrait row does nothing.
        presenter.accountData = (Account.Data) getIntent().getSerializableExtra("params");//获取要修改的数据
        //绑定点击事件
        findViewById(R.id.portraitL).setOnClickListener(new UserInfoClickListener());
        findViewById(R.id.nicknameL).setOnClickListener(new UserInfoClickListener());
        findViewById(R.id.genderL).setOnClickListener(new UserInfoClickListener());
        findViewById(R.id.birthdayL).setOnClickListener(new UserInfoClickListener());
        findViewById(R.id.regionL).setOnClickListener(new UserInfoClickListener());
        findViewById(R.id.back).setOnClickListener(new UserInfoClickListener());
        // Fill the views once from the incoming data before any edit happens.
        onAccountLoaded(presenter.accountData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter's reference so later presenter callbacks do not reach a destroyed
        // activity.
        presenter.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //回调结果
        switch (requestCode) {
            // Avatar upload result: the new avatar is copied into the shared data and the whole
            // profile is redrawn.
            case 5001:
                if (resultCode == Activity.RESULT_OK) {
                    String avatar = data.getStringExtra("avatar");
                    if (presenter.accountData != null) {
                        presenter.accountData.avatar = avatar;
                    }
                    onAccountLoaded(presenter.accountData);
                }
                break;
            // Nickname editor result, handled the same way as the avatar.
            case 5003:
                if (resultCode == Activity.RESULT_OK) {
                    String nickname = data.getStringExtra("nickname");
                    if (presenter.accountData != null) {
                        presenter.accountData.nickname = nickname;
                    }
                    onAccountLoaded(presenter.accountData);
                }
                break;
            // Region result: the picked name from "key_cc_name" is handed to presenter.saveField
            // under the field name "country"; the views are not redrawn here.
            case 5002:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.saveField("country", data.getStringExtra("key_cc_name"));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and ends the screen the same way the back button does,
        // returning RESULT_OK even when nothing changed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("params", presenter.accountData);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAccountLoaded(Account.Data data) {
        // With no data the views keep whatever they showed before.
        if (data == null) return;
        ImageView portrait = findViewById(R.id.portrait);
        // The same drawable serves as placeholder while loading, fallback for a null avatar and
        // error image for a failed load.
        Glide.with(this).load(data.avatar)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.contact_normal)
                        .fallback(R.drawable.contact_normal)
                        .error(R.drawable.contact_normal))
                .into(portrait);
        ((TextView) findViewById(R.id.nickname)).setText(valueOrNone(data.nickname));
        TextView genderValue = findViewById(R.id.gender);
        // Gender code 1 shows male, 2 female, and any other value (for example 0) shows the "none"
        // text.
        if (data.gender == 1) {
            genderValue.setText(getString(R.string.male));
        } else if (data.gender == 2) {
            genderValue.setText(getString(R.string.female));
        } else {
            genderValue.setText(getString(R.string.none));
        }
        ((TextView) findViewById(R.id.birthday)).setText(valueOrNone(data.birthday));
        ((TextView) findViewById(R.id.region)).setText(valueOrNone(data.country));
    }

    /**
     * Null or empty becomes the localized "none" text; for example a birthday of "" is shown as
     * "none", while "1990-01-01" is shown unchanged.
     */
    public final String valueOrNone(String value) {
        if (value == null || "".equals(value)) {
            value = getString(R.string.none);
        }
        return value;
    }

    /**
     * The options live in presenter.selectItems, so they are built only on the first open and
     * reused; index 0 is male and 1 is female, and selectedIndex is read fresh from getGenderIndex
     * on every open.
     */
    public static void showGenderDialog(UserInfoActivity activity) {
        GenderDialog dialog = new GenderDialog(activity);
        UserInfoPresenter presenter = activity.presenter;
        // 首次打开时生成性别选项
        if (presenter.selectItems.size() == 0) {
            presenter.selectItems.add(new SelectDialogItem(presenter.getActivity().getString(R.string.male), presenter.getGenderIndex() == 0));
            presenter.selectItems.add(new SelectDialogItem(presenter.getActivity().getString(R.string.female), presenter.getGenderIndex() == 1));
        }
        dialog.items = presenter.selectItems;
        dialog.selectedIndex = activity.presenter.getGenderIndex();
        dialog.listener = new UserInfoBinder(activity);
        dialog.show();
    }

    /**
     * The dialog starts from the presenter's current index and selected year, month and day, and
     * UserInfoHolder receives the choice.
     */
    public static void showBirthdayDialog(UserInfoActivity activity) {
        BirthdayDialog dialog = new BirthdayDialog(activity);
        dialog.currentIndex = activity.presenter.currentIndex;
        dialog.year = activity.presenter.selectedYear;
        dialog.month = activity.presenter.selectedMonth;
        dialog.day = activity.presenter.selectedDay;
        dialog.listener = new UserInfoHolder(activity);
        dialog.show();
    }

    /**
     * Gives the same result as the back key: the current data under "params" with RESULT_OK.
     */
    public static void finishWithResult(UserInfoActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("params", activity.presenter.accountData);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    public class UserInfoClickListener extends BaseClickListener {
        public final UserInfoActivity activity;

        public UserInfoClickListener() {
            this.activity = UserInfoActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            // The avatar row needs loaded account data to pass the current avatar along.
            if (v.getId() == R.id.portraitL) {
                if (activity.presenter.accountData == null) return;
                Intent intent = new Intent(activity, UploadPortraitActivity.class);
                intent.putExtra("avatar", activity.presenter.accountData.avatar);
                activity.startActivityForResult(intent, 5001);
            } else if (v.getId() == R.id.nicknameL) {
                Intent intent = new Intent(activity, EditNicknameActivity.class);
                // The editor always gets a non-null nickname, "" when there is no data or no
                // nickname.
                intent.putExtra("nickname", activity.presenter.accountData == null || activity.presenter.accountData.nickname == null ? "" : activity.presenter.accountData.nickname);
                activity.startActivityForResult(intent, 5003);
            } else if (v.getId() == R.id.genderL) {
                UserInfoActivity.showGenderDialog(activity);
            } else if (v.getId() == R.id.birthdayL) {
                UserInfoActivity.showBirthdayDialog(activity);
            } else if (v.getId() == R.id.regionL) {
                // The picked country comes back under request 5002 and is read as "key_cc_name" in
                // onActivityResult.
                Intent intent = new Intent(activity, CountrySelectActivity.class);
                intent.putExtra("key_show_cc", false);
                activity.startActivityForResult(intent, 5002);
            } else if (v.getId() == R.id.back) {
                UserInfoActivity.finishWithResult(activity);
            }
        }
    }

}
