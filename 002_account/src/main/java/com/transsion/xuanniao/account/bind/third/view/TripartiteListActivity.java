/*
 * Shows whether the account's Facebook and Google sign-ins are linked and lets the user link or
 * unlink each one. TripartiteListPresenter does the network work and calls back fillDataToPage and
 * showBindError. A tap on a linked row leads to an unlink confirmation, or to a safety note
 * offering phone or email setup when the account has neither. A tap on an unlinked row asks for
 * consent and then starts the provider sign-in; Facebook returns its token through a listener,
 * while Google returns through onActivityResult under GOOGLE_SIGN_IN. On leaving by back or up,
 * RESULT_OK is set if a bind, unbind or phone/email setup succeeded.
 */
package com.transsion.xuanniao.account.bind.third.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.presenter.ITripartiteListView;
import com.transsion.xuanniao.account.bind.third.presenter.TripartiteListPresenter;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.login.view.FacebookLoginHelper;
import com.transsion.xuanniao.account.login.view.GoogleLoginHelper;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;

import tech.palm.lib.athena.AthenaImpl;

public class TripartiteListActivity extends BaseActivity implements ITripartiteListView {
    private TripartiteListPresenter presenter;
    private GoogleLoginHelper googleLoginHelper;
    private FacebookLoginHelper facebookLoginHelper;
    /**
     * Request codes of the phone and email screens opened from the safety note.
     */
    private int reqBindPhone = 1001;
    private int reqBindEmail = 1002;
    /**
     * Request code passed to the Google sign-in and matched in onActivityResult.
     */
    public static final int GOOGLE_SIGN_IN = 9001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_tripartite_list);
        // The layout is set first so fillDataToPage can find the status views, and the presenter
        // is attached before getThird because its wait dialog and callbacks reach this screen
        // through the attached view.
        presenter = new TripartiteListPresenter();
        presenter.attachView(this);
        // accountId fills the bound-to text and is passed on to the phone and email screens;
        // havePhoneOrEmail defaults to false, which sends unlink taps to the safety note.
        presenter.setAccountId(getIntent().getStringExtra("accountId"));
        presenter.setHavePhoneOrEmail(getIntent().getBooleanExtra("havePhoneOrEmail", false));
        presenter.getThird();
        initActionBar();
        init();
        AthenaImpl.getInstance(getContext()).thirdPartyAccountShow();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_bind_third));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        googleLoginHelper = new GoogleLoginHelper();
        facebookLoginHelper = new FacebookLoginHelper();
        // Each row gets its own TripartiteClick, which tells the rows apart by view id.
        findViewById(R.id.facebookL).setOnClickListener(new TripartiteClick());
        findViewById(R.id.googleL).setOnClickListener(new TripartiteClick());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves like back: RESULT_OK only after a successful change, then the screen
            // closes, and the event still goes to the superclass.
            case android.R.id.home:
                if (presenter.isOperationSuccess())
                    setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // thirdType: 1 = Facebook, 2 = Google; click status: 1 = bound, 0 = not bound
    class TripartiteClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            // The bound state comes from the presenter's list, so before the first load finishes
            // both rows act as unlinked and open the consent dialog.
            if (v.getId() == R.id.facebookL) {
                if (presenter.isBoundFacebook()) {
                    AthenaImpl.getInstance(getContext()).bindFacebookCl(1);
                    unBoundNote(1, getString(R.string.xn_facebook_title));
                } else {
                    AthenaImpl.getInstance(getContext()).bindFacebookCl(0);
                    bindingFacebookNote();
                }
            } else if (v.getId() == R.id.googleL) {
                if (presenter.isBoundGoogle()) {
                    AthenaImpl.getInstance(getContext()).bindGoogleCl(1);
                    unBoundNote(2, getString(R.string.xn_google_title));
                } else {
                    AthenaImpl.getInstance(getContext()).bindGoogleCl(0);
                    bindingGoogleNote();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the Facebook helper while it reports a login in progress,
        // before and apart from the request-code checks below.
        if (facebookLoginHelper.isLoggingIn()) {
            facebookLoginHelper.onResult(requestCode, resultCode, data);
        }

        // The Google result is handled whatever the resultCode; a cancelled or failed sign-in
        // surfaces as an ApiException in handleGoogleLogin.
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleLogin(task);
        }else if (requestCode == reqBindPhone && resultCode == RESULT_OK){
            // A phone bound there counts as having a contact now, so later unbind taps skip the
            // safety note.
            presenter.setHavePhoneOrEmail(true);
            presenter.setOperationSuccess(true);
        }else if (requestCode == reqBindEmail && resultCode == RESULT_OK){
            // Same as the phone case: an email set up there also enables the unlink confirmation
            // and makes the screen return RESULT_OK.
            presenter.setHavePhoneOrEmail(true);
            presenter.setOperationSuccess(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter.isOperationSuccess())
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void handleGoogleLogin(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, so only a signed-in
            // account reaches the bind; its ID token becomes the bind token with thirdType 2.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            ThirdBindReq thirdBindReq = new ThirdBindReq();
            thirdBindReq.thirdType = 2;
            thirdBindReq.token = account.getIdToken();
            presenter.binding(thirdBindReq);
        } catch (ApiException e) {
            // A failed Google sign-in stops here: nothing is bound and no message is shown.
            e.getStatusCode();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void fillDataToPage() {
        // Each row shows either the bound-to text, built with the same accountId for both
        // providers, or the unlinked text, based on the presenter's current list.
        TextView v = findViewById(R.id.facebookStatus);
        if (presenter.isBoundFacebook())
            v.setText(getRS(R.string.xn_bound_to, presenter.getAccountId()));
        else v.setText(getString(R.string.xn_unbind));

        v = findViewById(R.id.googleStatus);
        if (presenter.isBoundGoogle())
            v.setText(getRS(R.string.xn_bound_to, presenter.getAccountId()));
        else v.setText(getString(R.string.xn_unbind));
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showBindError(String app) {
        // Has only an acknowledge button; the bind is not retried.
        new PromptDialog.Builder(this ,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getRS(R.string.xn_bound_note,app))
                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    private void unBoundNote(final int thirdType, String name) {
        // Unlinking is offered only when the account has a phone or email; otherwise the safety
        // note appears and no unbind request is sent from here.
        if (presenter.isHavePhoneOrEmail()) {
            new PromptDialog.Builder(this,R.style.dialog_soft_input)
                    .setTitle(getRS(R.string.xn_unbound_title, name))
                    .setMessage(getRS(R.string.xn_unbound_msg, name))
                    .setPositiveButton(getString(R.string.xn_unbound_go), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unbind request is sent only from the positive button; the
                            // negative button leaves the link as it is.
                            presenter.unbound(thirdType);
                        }
                    })
                    .setNegativeButton(getString(R.string.xn_unbound_not_now),null)
                    .show();
        } else {
            showSafeNote();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void bindingFacebookNote() {
        final String name = getString(R.string.xn_facebook_title);
        // The provider name fills both placeholders of the tips string, and the sign-in starts
        // only from the positive button.
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_binding_authorization))
                .setMessage(getRS(R.string.xn_binding_third_tips, name, name))
                .setPositiveButton(getString(R.string.xn_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindingFacebook();
                    }
                })
                .setNegativeButton(getString(R.string.xn_cancel),null)
                .show();
    }

    private void bindingFacebook() {
        // Only the success callback is implemented; its token becomes a thirdType 1 bind request,
        // and the outcome arrives later through fillDataToPage or showBindError.
        facebookLoginHelper.facebookLogin(this, new FacebookLoginHelper.FacebookListener() {
            @Override
            public void onSuccess(String token) {
                ThirdBindReq thirdBindReq = new ThirdBindReq();
                thirdBindReq.thirdType = 1;
                thirdBindReq.token = token;
                presenter.binding(thirdBindReq);
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void bindingGoogleNote() {
        final String name = getString(R.string.xn_google_title);
        // Same consent dialog as for Facebook, leading to the Google sign-in.
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_binding_authorization))
                .setMessage(getRS(R.string.xn_binding_third_tips, name, name))
                .setPositiveButton(getString(R.string.xn_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindingGoogle();
                    }
                })
                .setNegativeButton(getString(R.string.xn_cancel),null)
                .show();
    }

    private void bindingGoogle() {
        // onActivityResult matches GOOGLE_SIGN_IN and turns the returned account into a bind.
        googleLoginHelper.googleLogin(GOOGLE_SIGN_IN,this);
    }

    private void showSafeNote() {
        AthenaImpl.getInstance(this).bindNotiShow("ULT");
        // Listeners are attached to views found in the shown dialog's custom layout, and each
        // choice dismisses the dialog.
        final PromptDialog promptDialog = new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_safe_note)).setView(R.layout.xn_unbundling_dialog)
                .show();
        promptDialog.findViewById(R.id.bindingPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(getContext()).bindNotiCl("ULT","phone");
                // The account info is read at tap time to report whether a phone is already set;
                // then ManagePhoneActivity opens under reqBindPhone, whose RESULT_OK is handled in
                // onActivityResult.
                AccountRes accountRes = TeeManager.instance().getAccountInfo(getContext());
                AthenaImpl.getInstance(getContext()).bindShow("ULT","phone",AthenaUtils.bindStatus(accountRes.phone));
                Intent intent = new Intent(TripartiteListActivity.this,ManagePhoneActivity.class);
                intent.putExtra("accountId",presenter.getAccountId());
                startActivityForResult(intent,reqBindPhone);
                promptDialog.dismiss();
            }
        });
        promptDialog.findViewById(R.id.bindingEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(getContext()).bindNotiCl("ULT","email");
                AccountRes accountRes = TeeManager.instance().getAccountInfo(getContext());
                AthenaImpl.getInstance(getContext()).bindShow("ULT","email",AthenaUtils.bindStatus(accountRes.email));
                Intent intent = new Intent(TripartiteListActivity.this,ManageEmailActivity.class);
                // The email screen also receives the current email from the same account info.
                intent.putExtra("email",accountRes.email);
                intent.putExtra("accountId",presenter.getAccountId());
                startActivityForResult(intent,reqBindEmail);
                promptDialog.dismiss();
            }
        });
        promptDialog.findViewById(R.id.unboundNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here unlinks nothing; an unbind is offered only after a phone or email
                // has been set.
                promptDialog.dismiss();
            }
        });
    }
}
