/*
 * Shows the signed-in account and links to the screens that edit it. On create it fetches the
 * account through presenter.model with a UserCenterInfoCallback. showAccount draws the avatar and
 * the nickname, falling back to the phone number. The portrait, profile and security rows pass
 * presenter.accountData to their screens, and each OK result updates that shared field and
 * redraws. Sign-out blanks the stored credentials, clears the logged-in flag and closes the page.
 */
package com.transsion.xuanniao.lib.user.center.view;

import app.store.PreferenceStore;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.usercenter.presenter.UserCenterInfoCallback;
import app.usercenter.presenter.UserCenterPresenter;
import app.usercenter.presenter.UserCenterView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Account;

/**
 * User Center page.
 */
public class UserCenterActivity extends BaseActivity implements UserCenterView {

  /**
   * Request codes matched in onActivityResult.
   */
  private static final int REQ_PORTRAIT_UPDATED = 1001;
  private static final int REQ_ACCOUNT_UPDATED = 1002;
  private static final int REQ_PASSWD_UPDATED = 1003;

  /**
   * presenter.accountData is the single copy of the account that every row and every result
   * handler reads or replaces.
   */
  public UserCenterPresenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_user_center);
    presenter = new UserCenterPresenter();
    presenter.contextProvider = this;

    findViewById(R.id.portrait).setOnClickListener(new CenterClickListener());
    findViewById(R.id.editInfoL).setOnClickListener(new CenterClickListener());
    findViewById(R.id.signOut).setOnClickListener(new CenterClickListener());
    findViewById(R.id.safeL).setOnClickListener(new CenterClickListener());
    findViewById(R.id.aboutL).setOnClickListener(new CenterClickListener());
    findViewById(R.id.faqL).setOnClickListener(new CenterClickListener());

    // Load the account information.
    presenter.getActivity().showLoading();
    UserCenterActivity activity = presenter.getActivity();
    UserCenterInfoCallback callback = new UserCenterInfoCallback(presenter, presenter.getActivity(), Account.class);
    presenter.model.getAccount(activity, callback);
  }

  public class CenterClickListener extends BaseClickListener {
    @Override
    public void onViewClick(View v) {
      if (v.getId() == R.id.portrait) {
        // The avatar screen opens only after the account has loaded, since it needs the current
        // avatar URL.
        if (presenter.accountData != null) {
          Intent intent = new Intent(UserCenterActivity.this, UploadPortraitActivity.class);
          intent.putExtra("avatar", presenter.accountData.avatar);
          startActivityForResult(intent, REQ_PORTRAIT_UPDATED);
        }
        
      } else if (v.getId() == R.id.editInfoL) {
        Intent intent = new Intent(UserCenterActivity.this, UserInfoActivity.class);
        // The account is passed as a Serializable under "params", even when it is still null
        // before loading finishes.
        intent.putExtra("params", presenter.accountData);
        startActivityForResult(intent, REQ_ACCOUNT_UPDATED);

      } else if (v.getId() == R.id.signOut) {
        // Clear the stored account values and mark the user as signed out.
        PreferenceStore prefs = PreferenceStore.getInstance(UserCenterActivity.this);
        // Sign-out blanks the stored tokens and account and sets the logged-in flag to false, then
        // save writes all of them.
        prefs.putString(prefs.tokenKey, "");
        prefs.putString(prefs.refreshTokenKey, "");
        prefs.putString(prefs.accountKey, "");
        // The editor is created here if none exists yet, so putBoolean always has one to write
        // into.
        if (prefs.editor == null) {
          prefs.editor = prefs.preferences.edit();
        }
        prefs.editor.putBoolean(prefs.loggedInKey, false);
        // apply commits every value put above in one asynchronous write.
        prefs.apply();
        finish();
      
      } else if (v.getId() == R.id.safeL) {
        Intent intent = new Intent(UserCenterActivity.this, AccountSecurityActivity.class);
        intent.putExtra("params", presenter.accountData);
        startActivityForResult(intent, REQ_PASSWD_UPDATED);

      } else if (v.getId() == R.id.aboutL) {
        showToast(getString(R.string.coming_soon));

      } else if (v.getId() == R.id.faqL) {
        showToast(getString(R.string.coming_soon));
      
      }
    }
  }

  @Override
  public void onDestroy() {
    // The presenter drops this activity before the base class tears it down.
    presenter.contextProvider = null;
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_PORTRAIT_UPDATED:
        if (resultCode == RESULT_OK) {
          String message = getString(R.string.upload_portrait_succ);
          showToast(message);
          // The new URL comes from the "avatar" extra that UploadPortraitActivity.finishWithAvatar
          // sets.
          String avatar = data.getStringExtra("avatar");
          if (presenter.accountData != null) {
            presenter.accountData.avatar = avatar;
          }
          // If the account never loaded, showAccount returns at once and the new avatar is not
          // shown.
          showAccount(presenter.accountData);
        }
        break;
      
      case REQ_ACCOUNT_UPDATED:
        if (resultCode == RESULT_OK) {
          if (data != null) {
            // The returned Account.Data replaces the local copy entirely, so later screens receive
            // the edited values.
            presenter.accountData = (Account.Data) data.getSerializableExtra("params");
            showAccount(presenter.accountData);
          }
        }
        break;
      
      case REQ_PASSWD_UPDATED:
        if (resultCode == RESULT_OK) {
          if (data != null) {
            // The security screen returns its own copy of the account, which replaces
            // presenter.accountData just as a profile edit does.
            presenter.accountData = (Account.Data) data.getSerializableExtra("params");
            showAccount(presenter.accountData);
          }
        }
        break;
    }
  }

  // --- CALLBACK ----------------------------------------------------------------------------------
  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void showAccount(final Account.Data account) {
    // A null account leaves the avatar and nickname unchanged.
    if (account == null) return;
    ImageView imageView = findViewById(R.id.portrait);
    Glide.with((Context) this)
        .load(account.avatar)
        .apply(new RequestOptions()
            .placeholder(R.drawable.contact_normal)
            .fallback(R.drawable.contact_normal)
            .error(R.drawable.contact_normal)
        )
        .into(imageView);

    TextView nickname = findViewById(R.id.nickname);
    // An empty or null nickname falls back to the phone number, for example "" shows
    // account.phone.
    if (account.nickname != null && !"".equals(account.nickname)) {
      nickname.setText(account.nickname);
    } else {
      nickname.setText(account.phone);
    }
  }
}
