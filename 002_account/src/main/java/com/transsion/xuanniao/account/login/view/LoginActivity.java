/*
 * Runs the account sign-in screen. onCreate picks one of four paths: forward a user who is already
 * logged in, show an intro page first, build the login form, or follow a boot-setup-wizard (OOBE)
 * variant that returns to the wizard. The form supports login by verification code or by password,
 * toggled through the presenter, plus Google and Facebook sign-in, and each of these is blocked
 * until the agreement checkbox is ticked. The activity is the ILoginView of LoginPresenter: the
 * presenter reads field values back through the getters and reports results, errors and countdown
 * limits through the show* callbacks. Failed values are stored as tags on the ErrorViews, so an
 * error hides again once the user edits the offending field.
 */
package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.IPalmIdAppJob;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.notify.NotifyManager;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AppUtils;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.utils.FormatUtils;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;
import com.transsion.xuanniao.account.comm.utils.TextViewUtils;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.comm.widget.XNLinkMovementMethod;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.presenter.ILoginView;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.login.presenter.LoginPresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.utils.CommonUtils;

/**
 * Login screen that holds the form widgets and the flags for the current flow, while
 * LoginPresenter does the network work and calls back through ILoginView.
 */
public class LoginActivity extends BaseActivity implements ILoginView {

    /**
     * Request code given to googleLoginHelper.googleLogin and matched in onActivityResult to read
     * the chosen Google account.
     */
    public static final int GOOGLE_SIGN_IN = 9001;//google sign in
    /**
     * Created and attached in onCreate before anything else uses it, and detached in onDestroy.
     */
    private LoginPresenter presenter;
    private AccountInput accountInput;
    private PasswordInput passwordInput;
    private CaptchaCodeInput captchaInput;
    private SmsCodeInput codeInput;
    /**
     * Both third-party helpers are created only in mainProcess, together with the rest of the
     * form.
     */
    private GoogleLoginHelper googleLoginHelper;
    private FacebookLoginHelper facebookLoginHelper;
    private CheckBox agreementCheck;
    private ErrorView loginByCodeError;
    private ErrorView loginByPwdError;
    /**
     * Becomes true once mainProcess has built the form and false again in goNext. It gates the
     * logged-in redirect in onResume and the saving and restoring of field state.
     */
    private boolean isMainProcess = false;
    /**
     * The help-tip views are filled with their link text lazily, and the two isInit flags make
     * sure initHelpTips runs at most once per view.
     */
    private TextView pwdHelpTips;
    private TextView codeHelpTips;
    private boolean isInitPwdHelpTips = false;
    private boolean isInitCodeHelpTips = false;
    /**
     * Looked up from the "auth_request" extra. When it is non-null and not SSO, init shows an
     * authorize panel for the requesting app. When it is SSO, goNext writes user and token info
     * into it.
     */
    private PalmAuthRequest palmAuthRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter();
        presenter.attachView(this);
        // The "isFinish" extra decides whether goNext hands a result back to the caller or opens
        // the user center.
        presenter.setFinish(booleanExtra("isFinish"));
        // The stored login-timeout flag later drives the sign-out dialog in mainProcess and the
        // relogin wording in initNote.
        presenter.setLoginTimeout(ClientPrefs.get(this).getIsLoginTimeOut());
        if (CloudConfigRes.needRefresh(this)) {
            presenter.getCloudConfig();
        }
        String authRequestId = getIntent().getStringExtra("auth_request");
        palmAuthRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);
        // Boot-wizard path: hide the system bars, report entry and the OOBE entrance, then leave
        // at once if there is no network.
        if (presenter.isBootWizard()) {
            IPalmIdAppJob palmIdAppJob = XNApiManager.instance().getPalmIdAppJob();
            if (palmIdAppJob != null) {
                palmIdAppJob.hideSystemBars(getWindow());
            }
            AthenaImpl.getInstance(this).palmIdEnter(getSource(), AthenaUtils.loginStatus(this), AthenaUtils.synStatus(this));
            AthenaImpl.getInstance(this).oobeEntrenceShow();
            if (!NetUtils.instance().isNetworkConnected(this)) {
                // Offline in the wizard: hand control back to the wizard and finish before any
                // layout is set. The return keeps the rest of onCreate from running.
                backBootWizard();
                finish();
                return;
            }
            // A user who is already logged in skips the form and gets the wizard's login-success
            // screen.
            if (ClientPrefs.get(this).getIsLoggedIn()) {
                goBootWizardLoginSuccessfully();
            } else {
                mainProcess();
            }
        } else {
            AthenaImpl.getInstance(this).palmIdEnter(getSource(), AthenaUtils.loginStatus(this), AthenaUtils.synStatus(this));
            // Outside the wizard, a logged-in user goes straight on. Someone who has seen the
            // intro gets the form. Anyone else sees the intro first, and onActivityResult builds
            // the form when it returns, whatever its result code.
            if (ClientPrefs.get(this).getIsLoggedIn()) {
                goNext();
            } else if (ClientPrefs.get(this).getReadQuick()) {
                mainProcess();
            } else {
                goQuickUnderstand();
            }
        }
    }

    /**
     * Distinct request codes matched in onActivityResult: country picker, third-party success
     * page, forgot password, wizard success, and intro page.
     */
    private int reqCC = 1101;
    private int reqLoginSuccess = 1102;
    private int reqForgetPwd = 1103;
    private int reqBootWizardSuccess = 1104;
    private int reqQuickUnderstand = 1105;

    /**
     * Builds the form. setContentView must come first because every init step after it looks views
     * up by id. Then it fetches the data the form needs and restores pending limits from prefs.
     */
    private void mainProcess() {
        setContentView(R.layout.xn_activity_login);
        isMainProcess = true;
        initActionBar();
        initNote();
        init();
        initInput();
        googleLoginHelper = new GoogleLoginHelper();
        facebookLoginHelper = new FacebookLoginHelper();
        // An image captcha is requested only when the presenter holds no image ticket and the
        // device is online.
        if (TextUtils.isEmpty(presenter.getImageTicket()) && NetUtils.instance().isNetworkConnected(this)) {
            presenter.acquireCaptcha(null);
        }
        // The key is sent only when the TEE is enabled, no key has been uploaded yet, and there is
        // network.
        if (TeeManager.instance().isTeeEnable() && !TeeManager.instance().getIsKeyUploaded() && NetUtils.instance().isNetworkConnected(this)) {
            presenter.applyKey("");
        }
        long pwdLimit = ClientPrefs.get(this).getPwdLimit();
        // Only stored values above zero are passed to the presenter, which shows the
        // password-attempt limit again after a restart.
        if (pwdLimit > 0) {
            presenter.showFivePwdLimit(pwdLimit);
        }
        long captchaLimit = ClientPrefs.get(this).getCaptchaLimit();
        // The same rule applies to the captcha limit: only a positive stored value is handed on.
        if (captchaLimit > 0) {
            presenter.showCaptchaLimit(captchaLimit);
        }
        // After a forced logout, the logout notification is cleared and the sign-out dialog is
        // shown over the form.
        if (presenter.isLoginTimeout()) {
            NotifyManager.clearLogoutNotification(this);
            showSignOutTips(this);
        }
        AthenaImpl.getInstance(this).loginShow(getSource());
    }

    /**
     * Analytics source label. In the wizard it is "OOBE". Otherwise it is the "source" extra, and
     * a missing or empty extra gives "PalmID".
     */
    private String getSource() {
        if (presenter.isBootWizard()) {
            return "OOBE";
        } else {
            String source = stringExtra("source");
            if (TextUtils.isEmpty(source)) {
                source = "PalmID";
            }
            return source;
        }
    }

    @SuppressLint({"StringFormatInvalid","StringFormatMatches"})
    private void showSignOutTips(final Context context) {
        AthenaImpl.getInstance(context).expiredPopShow();
        final PromptDialog promptDialog = new PromptDialog.Builder(context,R.style.dialog_soft_input)
                .setTitle(context.getString(R.string.xn_security_note_title))
                .setView(R.layout.xn_login_again_note)
                .show();
        promptDialog.findViewById(R.id.loginAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("relogin");
                AthenaImpl.getInstance(context).reloginBySmsShow();
                // Relogin only clears the stored login and closes the dialog, so the user stays on
                // the form to sign in again.
                LoginManager.clearLogin(context);
                promptDialog.dismiss();
            }
        });

        promptDialog.findViewById(R.id.notLoginNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("later");
                promptDialog.dismiss();
                // "Later" closes the dialog and finishes the activity whenever the given context
                // is a BaseActivity, which it is when called from mainProcess.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).finish();
                }
            }
        });

        TextView deleteData = promptDialog.findViewById(R.id.deleteData);
        // Outside the PalmID app, the third button is relabelled as logout, matching its else
        // branch below.
        if (!XNApiManager.instance().isPalmIdApp()){
            deleteData.setText(getString(R.string.xn_logout));
        }
        deleteData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("delete");
                if (XNApiManager.instance().isPalmIdApp()){
                    // In the PalmID app the dialog stays open while ClearDataActivity runs. A
                    // RESULT_OK from it makes onActivityResult rebuild the note.
                    Intent intent = new Intent(getContext(), ClearDataActivity.class);
                    intent.putExtra("loginTimeout",true);
                    intent.putExtra("source","EX");
                    startActivityForResult(intent, ClearDataActivity.REQ_CLEAR_DATA);
                }else {
                    LoginManager.clearLogin(getContext());
                    ClientPrefs prefs = ClientPrefs.get(LoginActivity.this);
                    // The timeout flag is reset so the next launch does not show this dialog
                    // again.
                    prefs.setIsLoginTimeOut(false);
                    prefs.save();
                    promptDialog.dismiss();
                    finish();
                }
            }
        });

        AccountRes account= TeeManager.instance().getAccountInfo(context);
        TextView note = promptDialog.findViewById(R.id.note);
        String tips;
        if (account==null) {
            tips = context.getString(R.string.xn_logout_tips,"");
        }else{
            tips = context.getString(R.string.xn_logout_tips,account.username);
        }
        // The localized text contains the literal placeholder "YYYY-MM-DD hh:mm:ss", which is
        // swapped for the formatted stored timeout timestamp.
        note.setText(tips.replace("YYYY-MM-DD hh:mm:ss", FormatUtil.timestampToTime(ClientPrefs.get(context).getLoginTimeOut())));
        // Touching outside does not dismiss the dialog, so one of the three buttons must be used.
        promptDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Opens the intro page tagged with source "LG". Its result, whatever the code, triggers
     * mainProcess in onActivityResult.
     */
    private void goQuickUnderstand() {
        Intent intent = new Intent(this, QuickUnderstandActivity.class);
        intent.putExtra("source", "LG");
        startActivityForResult(intent, reqQuickUnderstand);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // The mask sets DISPLAY_SHOW_CUSTOM and clears SHOW_TITLE and SHOW_HOME, so only the
        // custom bar layout is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.xn_action_bar);
        // In the wizard the title is made invisible, keeping its space, and no up arrow is
        // offered. Elsewhere the up arrow is handled in onOptionsItemSelected.
        if (presenter.isBootWizard()) {
            actionBar.getCustomView().findViewById(R.id.title).setVisibility(View.INVISIBLE);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar.getCustomView().findViewById(R.id.questionImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, HelpCenterActivity.class);
                // The help center is told whether it was opened from the wizard.
                intent.putExtra("is_oobe", presenter.isBootWizard());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the header note. After a timeout the relogin wording replaces the usual note.
     * Otherwise the note is fitted into two lines with a trailing "view more >" link.
     */
    private void initNote() {
        final TextView noteTitle = findViewById(R.id.noteTitle);
        noteTitle.setText(getString(R.string.xn_login_app));
        if (presenter.isLoginTimeout()) {
            loginAgainTips();
            return;
        }
        final TextView note = findViewById(R.id.note);
        String notes = getString(R.string.xn_login_note_1);

        String more = getString(R.string.xn_view_more) + " >";
        // TextViewUtils.calculation works out how much of the note fits in 2 lines with the "more"
        // suffix appended, and reports the fitted text to onResult.
        TextViewUtils.calculation(this, note, 2, notes, more, new TextViewUtils.Calculation() {
            @Override
            public void onResult(final String ellipsize) {
                // An unchanged result means the whole note fits, so plain text is shown and no
                // link is added.
                if (getString(R.string.xn_login_note_1).equals(ellipsize)) {
                    note.setText(ellipsize);
                } else {
                    SpannableString ss = new SpannableString(ellipsize + more);
                    // The link span starts right after the shortened text and covers exactly the
                    // appended "more" string.
                    int start = ellipsize.length();
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            AthenaImpl.getInstance(getContext()).loginQsCl();
                            // Tapping the link opens a dialog that shows the full note text.
                            new PromptDialog.Builder(LoginActivity.this).setTitle(getString(R.string.xn_login_note_title))
                                    .setMessage(getString(R.string.xn_login_note_1)).setPositiveButton(getString(R.string.xn_confirm), null).show();
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(LoginActivity.this.getColor(R.color.xn_base_color));
                        }
                    }, start, start + more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without this movement method the ClickableSpan would not receive taps.
                    note.setMovementMethod(XNLinkMovementMethod.getInstance());
                    note.setText(ss);
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void loginAgainTips() {
        // The relogin note names the stored username, or is empty when no account is saved. Its
        // wording follows the current mode, so switchLoginMode calls this again after a timeout.
        final TextView note = findViewById(R.id.note);
        AccountRes account= TeeManager.instance().getAccountInfo(this);
        String accountId = account == null ? "" : account.username;
        if (presenter.isLoginByCode()) {
            note.setText(getRS(R.string.xn_login_again_by_code,accountId));
        } else {
            note.setText(getRS(R.string.xn_login_again_by_pwd,accountId));
        }
    }

    /**
     * Wires up the static parts of the form: the auth panel, wizard variants, click routing, the
     * forgot-password link, the agreement checkbox, the brand line and the keyboard layout
     * listener.
     */
    @SuppressLint("StringFormatInvalid")
    private void init() {
        if (palmAuthRequest != null) {
            // For a non-SSO auth request, the login panel is swapped for an authorize panel that
            // shows the requesting app's label and icon.
            if (!palmAuthRequest.isSSOSignIn()) {
                findViewById(R.id.rlLogin).setVisibility(View.INVISIBLE);
                findViewById(R.id.rlAuthorize).setVisibility(View.VISIBLE);
                String pkgName = palmAuthRequest.getAuthParam().getPkgName();
                PackageManager packageManager = getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                    TextView tvAppName = findViewById(R.id.tvAppName);
                    tvAppName.setText(getString(R.string.sdk_text_login, packageManager.getApplicationLabel(applicationInfo)));
                    ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
                    ivAppIcon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                } catch (Exception e) {
                    LogUtils.d(e.getMessage()+e);
                    e.printStackTrace();
                }
            }

        }
        if (presenter.isBootWizard()) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            initOOBE();
        }
        // Each button gets its own LoginClick instance, which routes by view id. bootSkip is wired
        // here and again in initOOBE.
        findViewById(R.id.loginOrRegister).setOnClickListener(new LoginClick());
        findViewById(R.id.switchLoginMode).setOnClickListener(new LoginClick());
        findViewById(R.id.more).setOnClickListener(new LoginClick());
        findViewById(R.id.googleLogin).setOnClickListener(new LoginClick());
        findViewById(R.id.facebookLogin).setOnClickListener(new LoginClick());
        findViewById(R.id.bootSkip).setOnClickListener(new LoginClick());
        TextView forgotPwd = findViewById(R.id.forgotPwd);
        SpannableString ss = new SpannableString(getString(R.string.xn_forget_pwd));
        // The whole forgot-password text is one link. In the wizard, the wizard extras are copied
        // so the reset flow stays inside it, and the result comes back as reqForgetPwd.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(getContext()).forgotPasswordCl();
                Intent intent = new Intent(LoginActivity.this, SelectResetMethodActivity.class);
                if (LoginActivity.this.presenter.isBootWizard()) {
                    IPalmIdAppJob palmIdAppJob = XNApiManager.instance().getPalmIdAppJob();
                    if (palmIdAppJob != null) {
                        palmIdAppJob.copyWizardManagerExtras(getIntent(), intent);
                    }
                }
                startActivityForResult(intent, reqForgetPwd);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginActivity.this.getColor(R.color.xn_base_color));
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgotPwd.setText(ss);
        forgotPwd.setMovementMethod(XNLinkMovementMethod.getInstance());
        pwdHelpTips = findViewById(R.id.pwdHelpTips);
        codeHelpTips = findViewById(R.id.codeHelpTips);
        agreementCheck = findViewById(R.id.agreementCheck);
        // Adds 4dp of padding on every side to enlarge the checkbox touch area.
        agreementCheck.setPadding(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box turns analytics on and reports the privacy and agreement
                // versions. Unticking does not turn analytics off.
                if (isChecked) {
                    AthenaImpl.getInstance(getContext()).enableAthena(true);
                    AthenaImpl.getInstance(getContext()).authorizeCl(ClientPrefs.get(getContext()).getPrivacyVersion(),
                            ClientPrefs.get(getContext()).getUserAgreementVersion());
                }
                // Restores the normal check drawable, undoing the highlighted one that LoginClick
                // sets when someone tries to log in without agreeing.
                Drawable drawable = ContextCompat.getDrawable(LoginActivity.this, R.drawable.check_box);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                agreementCheck.setCompoundDrawables(drawable, null, null, null);
            }
        });
        // In the wizard the third-party login rows are hidden and the back and skip buttons are
        // shown instead.
        if (presenter.isBootWizard()) {
            findViewById(R.id.partyLoginDivision).setVisibility(View.GONE);
            findViewById(R.id.partyLoginL).setVisibility(View.GONE);

            findViewById(R.id.bootWizardL).setVisibility(View.VISIBLE);
        }
        TextView v = findViewById(R.id.brand);
        String brand = OSUtils.getBrand();
        // The brand line is hidden when OSUtils reports no brand.
        if (TextUtils.isEmpty(brand)) {
            v.setVisibility(View.GONE);
        } else {
            v.setText(getRS(R.string.xn_brand, brand));
        }

        privacyL = findViewById(R.id.privacyL);
        scrollView = findViewById(R.id.scrollView);
        ViewTreeObserver treeObserver = privacyL.getViewTreeObserver();
        // Removing before adding keeps the listener registered at most once on this observer.
        treeObserver.removeOnGlobalLayoutListener(layoutChangeListener);
        treeObserver.addOnGlobalLayoutListener(layoutChangeListener);

        showAgreement();
    }

    /**
     * State for lifting the agreement block above the soft keyboard. The gaps are measured once
     * with the block untranslated and then reused on every layout pass.
     */
    private ViewGroup privacyL;
    private int gapPrivacyX;
    private int gapPrivacyY;
    private int gapScrollView;
    private int screenHeight;
    private ScrollView scrollView;
    private ViewPropertyAnimator animator = null;

    /**
     * On each layout pass, checks whether the keyboard is showing and, if so, animates privacyL so
     * its bottom rests on the keyboard top. For example, with screenHeight 2000, a visible frame
     * bottom of 1200, privacyL at y 1800 with height 100, and no scroll overflow: keyboardHeight
     * is 800, gapPrivacyY is 100, translationY is -700, and the bottom moves from 1900 to 1200.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View decorView = getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.bottom - r.top;
            // screenHeight is taken once, from the full decor-view height, so later frames are
            // measured against the screen without the keyboard.
            if (screenHeight == 0) {
                screenHeight = decorView.getHeight();
            }
            int locationPrivacy[] = new int[2];
            privacyL.getLocationInWindow(locationPrivacy);
            // keyboard counts as shown when the visible frame is under 70% of the screen
            boolean isKeyboardShowing = (double) displayHeight / screenHeight < 0.7;
            if (isKeyboardShowing) {
                // The gaps are measured only while gapPrivacyY is still zero, which is the first
                // keyboard appearance, before any translation has moved the block.
                if (gapPrivacyY == 0) {
                    gapPrivacyX = locationPrivacy[0];
                    int bottom = locationPrivacy[1] + privacyL.getHeight();
                    gapPrivacyY = screenHeight - locationPrivacy[1] - privacyL.getHeight();
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // How far the scroll content overflows its viewport, with a floor of 0. That
                    // amount is scrolled away and added back to the translation.
                    gapScrollView = Math.max(0, view.getBottom() - scrollView.getHeight());
                }

                int keyboardHeight = screenHeight - r.bottom;
                if (gapScrollView > 0) {
                    scrollView.smoothScrollTo(0, gapScrollView);
                }
                animator = privacyL.animate();
                // translationX of -gapPrivacyX shifts the block to the window's left edge while it
                // floats above the keyboard.
                animator
                        .translationX(-gapPrivacyX)
                        .translationY(-keyboardHeight + gapPrivacyY + gapScrollView)
                        .setDuration(200)
                        .start();
            } else {
                // With the keyboard gone, the offset is undone only if one was applied. The
                // running animation is cancelled first so it cannot re-apply the offset after the
                // reset.
                if (privacyL.getTranslationY() != 0) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (gapScrollView > 0) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                    privacyL.setTranslationX(0);
                    privacyL.setTranslationY(0);
                }
            }
        }
    };

    /**
     * Styles the wizard's back and skip buttons from the ro.tranos.type system property. Two known
     * values each pick their own style and background, and any other value, including an empty
     * one, uses the third set.
     */
    private void initOOBE() {
        Button bootBack = findViewById(R.id.bootBack);
        Button bootSkip = findViewById(R.id.bootSkip);
        String brand = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        if ("xos".equalsIgnoreCase(brand)) {
            bootBack.setTextAppearance(R.style.os_button_single_gray_x);
            bootSkip.setBackgroundResource(R.drawable.xn_os_btn_big_x);
        } else if ("itel".equalsIgnoreCase(brand)) {
            bootBack.setTextAppearance(R.style.os_button_single_gray_itel);
            bootSkip.setBackgroundResource(R.drawable.xn_os_btn_big_itel);
        } else {
            bootBack.setTextAppearance(R.style.os_button_single_gray_hi);
            bootSkip.setBackgroundResource(R.drawable.xn_os_btn_big_hi);
        }
        bootBack.setOnClickListener(new LoginClick());
        bootSkip.setOnClickListener(new LoginClick());
    }

    /**
     * BaseActivity hook. It answers true, meaning hide the keyboard, only when the touch misses
     * the checkbox, all four input edits and the agreement block, so taps on those keep the
     * keyboard open.
     */
    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (!isClickView(agreementCheck, event)
                && !isClickView(captchaInput.getEdit(), event)
                && !isClickView(accountInput.getEdit(), event)
                && !isClickView(passwordInput.getEdit(), event)
                && !isClickView(codeInput.getEdit(), event)
                && !isClickView(privacyL, event)
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the agreement sentence with two links, found case-insensitively. If the localized
     * sentence does not contain both link phrases, an English sentence is used instead so both
     * spans get valid positions.
     */
    private void showAgreement() {
        TextView agreement = findViewById(R.id.agreement);
        String userAgreement = getString(R.string.xn_user_agreement);
        String privacyPolicy = getString(R.string.xn_privacy_policy);
        String and = getString(R.string.xn_and);
        String agreementPolicy = getString(R.string.xn_agreement_privacy) + userAgreement + " " + and + " " + privacyPolicy;

        // Without this check indexOf could return -1, and setSpan would be given a negative start.
        if (!languageRight(agreementPolicy, userAgreement, privacyPolicy)) {
            agreementPolicy = "I have read and agreed to the Palm ID User Agreement and Privacy Policy";
            userAgreement = "User Agreement";
            privacyPolicy = "Privacy Policy";
        }

        SpannableString ss = new SpannableString(agreementPolicy);
        int start = agreementPolicy.toLowerCase().indexOf(userAgreement.toLowerCase());
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(getContext()).userAgreementCl();
                // A per-language URL is used when one exists. Otherwise the presenter fetches the
                // policy URLs, and getPolicySuccess opens the page later.
                String url = PrivacyAgreementMap.getAgreementUrl(LanguageUtils.getLocalLanguage(getContext()));
                if (TextUtils.isEmpty(url)) {
                    // The tag decides which page opens: getPolicySuccess treats "usage" as the
                    // agreement and any other tag as the privacy policy.
                    presenter.getPolicy(presenter.TAG_USAGE);
                } else {
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    // The title is passed as a string resource id, an int, not as the resolved
                    // text.
                    intent.putExtra("title", R.string.xn_user_agreement);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginActivity.this.getColor(R.color.xn_base_color));
            }
        }, start, start + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same case-insensitive search places the privacy-policy span.
        start = agreementPolicy.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(getContext()).privacyPolicyCl();
                String url = PrivacyAgreementMap.getPrivacyUrl(LanguageUtils.getLocalLanguage(getContext()));
                if (TextUtils.isEmpty(url)) {
                    presenter.getPolicy(presenter.TAG_POLICY);
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_privacy_policy);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginActivity.this.getColor(R.color.xn_base_color));
            }
        }, start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(ss);
        agreement.setMovementMethod(XNLinkMovementMethod.getInstance());
    }

    /**
     * Returns true only when both link phrases occur in the sentence, ignoring case. For example,
     * a sentence that lacks the translated "Privacy Policy" gives false.
     */
    private boolean languageRight(String agreementPolicy, String userAgreement, String privacyPolicy) {

        int start = agreementPolicy.toLowerCase().indexOf(userAgreement.toLowerCase());
        if (start == -1) {
            return false;
        }
        start = agreementPolicy.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        if (start == -1) {
            return false;
        }
        return true;
    }

    /**
     * Binds the input widgets and their listeners. Every field shares the LoginWatch behaviour, so
     * each edit re-evaluates errors and button states.
     */
    private void initInput() {
        accountInput = findViewById(R.id.accountInput);
        passwordInput = findViewById(R.id.passwordInput);
        captchaInput = findViewById(R.id.captchaInput);
        codeInput = findViewById(R.id.codeInput);
        loginByCodeError = findViewById(R.id.loginByCodeError);
        loginByPwdError = findViewById(R.id.loginByPwdError);
        accountInput.setCc(presenter.getCountryCodeWithPlus());
        accountInput.addWatch(new LoginWatch());
        captchaInput.addWatch(new LoginWatch());
        passwordInput.addTextWatcher(new LoginWatch());
        codeInput.addWatch(new LoginWatch());
        codeInput.setSmsCodeListener(new SmsCodeInput.ISmsCodeListener() {
            @Override
            public void getCode() {
                // The send-code button asks the presenter to send a code. acquireCodeSuccess then
                // starts the countdown.
                presenter.acquireCode();
            }

            @Override
            public void countFinish() {
                // When the countdown ends, the send button is re-evaluated instead of simply being
                // enabled.
                codeEnable();
            }
        });
        codeInput.setEditFocus(new SmsCodeInput.EditFocus() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the code field with something typed tells the presenter the code entry
                // is finished.
                if (!hasFocus && !TextUtils.isEmpty(getVerificationCode())) {
                    presenter.smsFillEnd();
                }
            }

        });

        accountInput.setInputListener(new AccountInput.IAccountInputListener() {
            @Override
            public void onSelectCc() {
                AthenaImpl.getInstance(getContext()).modifyMccCl(presenter.getCountryCode());
                Intent intent = new Intent(LoginActivity.this, CountrySelectActivity.class);
                intent.putExtra("countryCode", presenter.getCountryCode());
                // The picked country code comes back under reqCC and is applied only on RESULT_OK.
                startActivityForResult(intent, reqCC);
                AthenaImpl.getInstance(getContext()).modifyMccShow();
            }
        });
        captchaInput.setCaptchaListener(new CaptchaCodeInput.ICaptchaListener() {
            @Override
            public void onClick() {
                if (presenter.isLoginByCode()) {
                    AthenaImpl.getInstance(getContext()).picVerifyCl();
                }
                // Tapping the captcha image refreshes it, with a wait dialog, unless the captcha
                // limit is active. Analytics is recorded only in code mode.
                if (!presenter.isShowCaptchaLimit()) {
                    showWaitDialog(getString(R.string.loading));
                    presenter.acquireCaptcha(null);
                }
            }
        });
        accountInput.setEditFocus(new AccountInput.EditFocus() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change on the account field, gained or lost, restarts the presenter's
                // login timer.
                presenter.setLoginStart(System.currentTimeMillis());
            }
        });
        // Resumes the send-code countdown from the time acquireCodeSuccess stored, so the
        // countdown continues across a restart of the screen.
        codeInput.startByEnd(ClientPrefs.get(this).getLoginCount());
    }


    /**
     * Applies the given mode to the views. The caller has already set the presenter's mode. Ends
     * by re-checking errors and both buttons, because the rules differ per mode.
     */
    private void switchLoginMode(boolean isLoginByCode) {
        if (presenter.isLoginTimeout()) {
            loginAgainTips();
        }
        Button loginOrRegister = findViewById(R.id.loginOrRegister);
        Button switchLoginMode = findViewById(R.id.switchLoginMode);
        if (isLoginByCode) {
            if (presenter.isLoginTimeout()) {
                AthenaImpl.getInstance(getContext()).reloginBySmsShow();
            }
            AthenaImpl.getInstance(getContext()).loginBySmsCl();
            passwordInput.setVisibility(View.GONE);
            // In code mode the captcha field shows only if the presenter says code login needs
            // one, and the account field stops accepting user names.
            captchaInput.setVisibility(presenter.isCodeNeedCaptcha() ? View.VISIBLE : View.GONE);
            codeInput.setVisibility(View.VISIBLE);
            accountInput.setSupportUserName(false);
            accountInput.setHint(getString(R.string.xn_email_phone_hint));
            // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift
            // between modes.
            findViewById(R.id.forgotPwd).setVisibility(View.INVISIBLE);
            loginOrRegister.setText(getString(R.string.xn_login_or_register));
            switchLoginMode.setText(getString(R.string.xn_login_by_pwd));
            // The secure window flag is on only while the password field is shown.
            AppUtils.setWindowSecure(this, false);
        } else {
            if (presenter.isLoginTimeout()) {
                AthenaImpl.getInstance(getContext()).reloginByPasswordShow();
            }
            AthenaImpl.getInstance(getContext()).loginByPasswordCl();
            passwordInput.setVisibility(View.VISIBLE);
            // Password mode shows the captcha field only if password login needs one, and user
            // names become valid accounts.
            captchaInput.setVisibility(presenter.isPwdNeedCaptcha() ? View.VISIBLE : View.GONE);
            codeInput.setVisibility(View.GONE);
            accountInput.setSupportUserName(true);
            accountInput.setHint(getString(R.string.xn_account_hint));
            findViewById(R.id.forgotPwd).setVisibility(View.VISIBLE);
            loginOrRegister.setText(getString(R.string.xn_login));
            switchLoginMode.setText(getString(R.string.xn_login_by_code));
            AppUtils.setWindowSecure(this, true);
        }
        accountInput.setLogoColor(false);
        loginEnable();
        showError();
        codeEnable();
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and that case is only
     * logged. On success the ID token goes to the presenter with provider type 2, while Facebook
     * uses 1.
     */
    private void handleGoogleLogin(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            presenter.loginByThird(2, account.getIdToken());
        } catch (ApiException e) {
            LogUtils.d(e.getMessage()+e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // While the form is up, a login completed elsewhere, for example in an activity started
        // from here, moves on when the screen comes back. goNext clears isMainProcess so this
        // cannot repeat.
        if (isMainProcess) {
            if (ClientPrefs.get(this).getIsLoggedIn()) {
                goNext();
            }
        }
        super.onResume();
    }

    /**
     * Dispatches returning screens by request code. After that, a pending Facebook login is
     * forwarded the result whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == reqCC) {
            // The data extra is read only on RESULT_OK. The new code is shown, reported and saved
            // to prefs.
            if (resultCode==Activity.RESULT_OK ){
                presenter.setCountryCode(data.getStringExtra("key_cc"));
                AthenaImpl.getInstance(getContext()).selectMccCl(presenter.getCountryCode());
                accountInput.setCc(presenter.getCountryCodeWithPlus());
                ClientPrefs prefs = ClientPrefs.get(getContext());
                prefs.setCountryCode(presenter.getCountryCode());
                prefs.save();
            }

        } else if (requestCode == GOOGLE_SIGN_IN) {
            // The Google task is built from the returned data whatever the result code, and
            // handleGoogleLogin deals with failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleLogin(task);
        } else if (requestCode == reqLoginSuccess) {
            // Any return from the success page continues with goNext.
            goNext();
        } else if (requestCode == reqBootWizardSuccess) {
            finish();
        } else if (requestCode == reqQuickUnderstand) {
            // Returning from the intro page builds the form whatever the result code.
            mainProcess();
        } else if (reqForgetPwd == requestCode) {
            // After a successful reset, the account field is prefilled from the returned extras.
            if (resultCode == Activity.RESULT_OK) {
                warning(getString(R.string.xn_find_pwd_success));
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    String email = data.getStringExtra("email");
                    if (!TextUtils.isEmpty(phone)) accountInput.setText(phone);
                    // The email is applied after the phone, so when both are present the email
                    // ends up in the field.
                    if (!TextUtils.isEmpty(email)) accountInput.setText(email);
                }
            }
        } else if (requestCode == ClearDataActivity.REQ_CLEAR_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                // After data was cleared, only the header note is rebuilt.
                initNote();
            }
        }

        if (facebookLoginHelper.isLoggingIn()) {
            facebookLoginHelper.onResult(requestCode,resultCode,data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, offered only outside the wizard, closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clearCount();
            presenter.detachView();
        }
        if (codeInput != null) {
            codeInput.clearCount();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCaptcha(String captchaCode, Bitmap captcha) {
        captchaInput.setImageBitmap(captcha);
        captchaInput.setVisibility(TextUtils.isEmpty(captchaCode) ? View.VISIBLE : View.GONE);
        if (presenter.isCodeNeedCaptcha()) {
            AthenaImpl.getInstance(getContext()).picVerifyShow();
        }
    }

    @Override
    public void showCaptchaReduction() {
        // Shows the reduction drawable in place of a captcha image.
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getAccount() {
        return accountInput.getText();
    }

    @Override
    public String getImageCaptcha() {
        return captchaInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return codeInput.getText();
    }

    @Override
    public int getType() {
        // Delegates to the account field's own classification, which codeEnable compares with
        // GlobalConstant.ACCOUNT_PHONE.
        return accountInput.getType();
    }

    @Override
    public void acquireCodeSuccess() {
        // Restarts the countdown from scratch and disables the send button. The send time is saved
        // so initInput can resume the countdown later.
        warning(getContext().getString(R.string.xn_sent));
        codeInput.clearCount();
        codeInput.startCount();
        codeInput.setGetCodeEnable(false);
        ClientPrefs prefs = ClientPrefs.get(this);
        prefs.setLoginCount(System.currentTimeMillis());
        prefs.save();
    }

    @Override
    public String getPwd() {
        return passwordInput.getText();
    }

    @Override
    public void loginSuccess(String eventType, final LoginRes result) {
        String name = TextUtils.isEmpty(presenter.nickName())?presenter.userName():presenter.nickName();
        SettingManager.updateAccount(this, name, TeeManager.instance().getToken(this));
        if (presenter.isBootWizard()) {
            bootWizardLoginSuccess(eventType);
        } else {
            normalLoginSuccess(eventType, result);
        }
        // Stores privacy agreement, notifies settings, clears the timeout flag, saves the country
        // code, and sets the analytics account id.
        CloudConfigRes.privacyAgree(this);
        SettingManager.notifyChange(this, ProviderConfigs.URI_SETTING);
        ClientPrefs prefs = ClientPrefs.get(this);
        prefs.setIsLoginTimeOut(false);
        prefs.setCountryCode(presenter.getCountryCode());
        prefs.save();
        AthenaImpl.getInstance(this).addHeadAccountId(result.account.xuanniaoId);
    }

    /**
     * Shows the login text for eventType "LOGIN" and the register text for any other value, then
     * leaves for the wizard success screen.
     */
    private void bootWizardLoginSuccess(String eventType) {
        if ("LOGIN".equals(eventType)) {
            warning(getString(R.string.xn_login_success));
        } else {
            warning(getString(R.string.xn_register_success));
        }
        goBootWizardLoginSuccessfully();
    }

    private void normalLoginSuccess(String eventType, LoginRes result) {
        // If the result lists linked third-party accounts, the success page is shown first and
        // goNext runs when it returns under reqLoginSuccess. Otherwise a toast is shown and goNext
        // runs at once.
        if (result.loginedThird != null && result.loginedThird.size() > 0) {
            Intent intent = new Intent(this, LoginSuccessfullyActivity.class);
            intent.putExtra("loginRes", result);
            startActivityForResult(intent, reqLoginSuccess);
        } else {
            if ("LOGIN".equals(eventType)) {
                warning(getString(R.string.xn_login_success));
            } else {
                warning(getString(R.string.xn_register_success));
            }
            goNext();
        }
    }

    /**
     * Leaves the screen after a login. isMainProcess is cleared first so onResume does not
     * redirect a second time. The activity always finishes.
     */
    private void goNext() {
        isMainProcess = false;
        if (presenter.isFinish()) {
            // Callers that asked for a result get RESULT_OK. For an SSO request, the result bundle
            // also carries the account as Gson JSON and a JSON object holding the access and
            // refresh tokens.
            setResult(Activity.RESULT_OK);
            if (palmAuthRequest != null) {
                if (palmAuthRequest.isSSOSignIn()) {
                    AccountRes account = TeeManager.instance().getAccountInfo(getContext());
                    String token = TeeManager.instance().getToken(getContext());
                    String refreshToken = TeeManager.instance().getRefreshToken();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_info", new Gson().toJson(account));
                    try {
                        bundle.putString("token_info", new JSONObject().put("access_token", token)
                                .put("refresh_token", refreshToken).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    palmAuthRequest.setResult(bundle);
                }
            }
        } else {
            Intent intent = new Intent(this, UserCenterActivity.class);
            // Otherwise the user center opens with CLEAR_TOP, and an entry from the settings app
            // is reported to analytics.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if ("com.android.settings".equals(stringExtra("source"))) {
                AthenaImpl.getInstance(this).settingEntranceCl();
            }
        }
        finish();
    }

    private void goBootWizardLoginSuccessfully() {
        // The implicit success action is limited to this package. The intent carries the account
        // id and the wizard extras so the wizard can continue.
        Intent intent = new Intent("com.palm.id.action.OOBELOGIN_SUCCESS");
        intent.setPackage(getPackageName());
        intent.putExtra("accountId", presenter.getAccountId());
        IPalmIdAppJob palmIdAppJob = XNApiManager.instance().getPalmIdAppJob();
        if (palmIdAppJob != null) {
            palmIdAppJob.copyWizardManagerExtras(getIntent(), intent);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is recorded in analytics only in the wizard, after the normal handling.
        super.onBackPressed();
        if (presenter.isBootWizard()){
            AthenaImpl.getInstance(this).oobePalmidCl("login","back");
        }
    }

    @Override
    public void displayCaptchaCodeInput() {
        captchaInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAcquireCodeDayLimit() {
        // Informational dialog only. Confirming just closes it.
        new PromptDialog.Builder(this,R.style.dialog_soft_input).setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day)).setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void showAcquireCodeMonthLimit() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input).setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month)).setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    /**
     * 短信验证码错误
     */
    @Override
    public void showCodeError() {
        loginByCodeError.setVisibility(View.VISIBLE);
        loginByCodeError.setErrorText(getString(R.string.xn_code_error));
        // The failing code is stored as a tag, and showError keeps this error visible until the
        // code field holds a different value.
        loginByCodeError.setTag(R.id.codeInput, getVerificationCode());
    }

    /**
     * 图形验证码错误
     * 验证码登录方式
     */
    @Override
    public void byCodeShowCaptchaError() {
        loginByCodeError.setVisibility(View.VISIBLE);
        loginByCodeError.setErrorText(getString(R.string.xn_captcha_error));
        // The captcha text that failed is stored under the captchaInput key of the code-mode
        // error.
        loginByCodeError.setTag(R.id.captchaInput, getImageCaptcha());
    }

    /**
     * 图形验证码错误
     * 密码登录方式
     */
    @Override
    public void byPwdShowCaptchaError() {
        loginByPwdError.setVisibility(View.VISIBLE);
        loginByPwdError.setErrorText(getString(R.string.xn_captcha_error));
        // The same captcha tagging is used for the password-mode error view.
        loginByPwdError.setTag(R.id.captchaInput, getImageCaptcha());
    }

    /**
     * 密码错误
     */
    @Override
    public void showPwdError() {
        loginByPwdError.setVisibility(View.VISIBLE);
        loginByPwdError.setErrorText(getString(R.string.xn_account_pwd_error));
        // The tag joins the password and the account, so editing either one clears the error. For
        // example, "abc" with "user1" is stored as "abcuser1".
        loginByPwdError.setTag(R.id.passwordInput, getPwd() + getAccount());
    }

    @Override
    public boolean isImageCaptchaVisible() {
        return captchaInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public void getPolicySuccess(PolicyRes result, String tag) {
        Intent intent = new Intent(this, WebViewActivity.class);
        if (presenter.TAG_USAGE.equals(tag)) {
            intent.putExtra("title", R.string.xn_user_agreement);
            intent.putExtra("url", result.usageUrl);
        } else {
            intent.putExtra("title", R.string.xn_privacy_policy);
            intent.putExtra("url", result.privacyUrl);
        }
        startActivity(intent);
    }

    @Override
    public void saveAccount(final AccountRes account) {
        // A null account is ignored. Otherwise the account is stored, the cached avatar is
        // dropped, and settings is notified with "avatar" once the new image has been saved.
        if (account!=null) {
            TeeManager.instance().saveAccountInfo(this, account);
            AvatarManager.instance().clearCache(this);
            AvatarManager.instance().saveAvatar(this, account.avatarUrl, new BitmapUtils.SaveBitmap() {
                @Override
                public void onFinish(String path) {
                    SettingManager.notifyChange(getApplicationContext(), ProviderConfigs.URI_SETTING, "avatar");
                }
            });
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void showFiveLimitError(boolean isShow, long millisUntilFinished) {
        // Called with the remaining time. The error text is refreshed on every call, but the error
        // and help tip are made visible only in password mode, and the help link is built once.
        if (isShow) {
            if (!presenter.isLoginByCode()) {
                loginByPwdError.setVisibility(View.VISIBLE);
                pwdHelpTips.setVisibility(View.VISIBLE);
            }
            if (!isInitPwdHelpTips) {
                initHelpTips(pwdHelpTips);
                isInitPwdHelpTips = true;
            }
            loginByPwdError.setErrorText(getRS(R.string.xn_pwd_limit,FormatUtil.millisToM(millisUntilFinished)));
        } else {
            // On expiry the tag is replaced with "-1", so a stale password-and-account match no
            // longer shows the error. The login button is then re-evaluated.
            loginByPwdError.setTag(R.id.passwordInput, "-1");
            loginByPwdError.setErrorText("");
            loginByPwdError.setVisibility(View.GONE);
            loginEnable();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void showCaptchaLimitError(boolean isShow, long millisUntilFinished) {
        // Writes the countdown text into each mode's error view if that mode needs a captcha, but
        // shows only the view for the current mode.
        if (isShow) {
            if (presenter.isCodeNeedCaptcha()) {
                loginByCodeError.setErrorText(getRS(R.string.xn_frequent_count,FormatUtil.millisToM(millisUntilFinished)));
            }
            if (presenter.isPwdNeedCaptcha()) {
                loginByPwdError.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            }
            if (presenter.isLoginByCode()) {
                if (presenter.isCodeNeedCaptcha()) {
                    loginByCodeError.setVisibility(View.VISIBLE);
                }
            } else {
                if (presenter.isPwdNeedCaptcha()) {
                    loginByPwdError.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // When the limit ends, both error views are cleared and hidden.
            loginByPwdError.setErrorText("");
            loginByCodeError.setErrorText("");
            loginByPwdError.setVisibility(View.GONE);
            loginByCodeError.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFrozenError(long endTime) {
        // Shows the frozen dialog up to endTime, marks the current password and account as
        // failing, and shows the help tip, building it on first use.
        FrozenDialog.show(this,endTime);
        showPwdError();
        if (!isInitPwdHelpTips) {
            initHelpTips(pwdHelpTips);
            isInitPwdHelpTips = true;
        }
        pwdHelpTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCodeHelpTips() {
        // Builds the code help link on first use, then shows it.
        if (!isInitCodeHelpTips){
            initHelpTips(codeHelpTips);
            isInitCodeHelpTips = true;
        }
        codeHelpTips.setVisibility(View.VISIBLE);
    }

    /**
     * Sets "help text + space + link". Only the suffix is clickable and opens the help center, and
     * the shadow layer is removed from the link paint.
     */
    private void initHelpTips(TextView textView) {
        String prefix = getString(R.string.xn_login_help)+" ";
        String suffix = getString(R.string.xn_view_help);
        SpannableString ss = new SpannableString(prefix+suffix);
        int start = prefix.length();
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, HelpCenterActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginActivity.this.getColor(R.color.xn_base_color));
                ds.clearShadowLayer();
            }
        },start,start+suffix.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(XNLinkMovementMethod.getInstance());
    }

    /**
     * Routes clicks by view id. switchLoginMode is acted on only in onFastClick, and every other
     * id only in onSingleClick.
     */
    class LoginClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.loginOrRegister) {
                if (presenter.isLoginByCode()) {
                    // Code-mode logins report whether the account looks like a phone number or an
                    // email address.
                    AthenaImpl.getInstance(getContext()).loginCl(accountInput.isPhone(accountInput.getText()) ? "Phone" : "Mail");
                }

                // Without agreement, the login is not sent. The checkbox switches to the
                // highlighted drawable and a warning is shown.
                if (!agreementCheck.isChecked()) {
                    Drawable drawable = ContextCompat.getDrawable(LoginActivity.this, R.drawable.check_box_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agreementCheck.setCompoundDrawables(drawable, null, null, null);
                    warning(getString(R.string.xn_read_agreement));
                } else {
                    presenter.login();
                }
            } else if (v.getId() == R.id.more) {

            } else if (v.getId() == R.id.googleLogin) {
                AthenaImpl.getInstance(getContext()).loginByGoogleCl();
                // The login timer starts before the agreement check, so it is set even when the
                // attempt is blocked.
                presenter.setLoginStart(System.currentTimeMillis());
                if (!agreementCheck.isChecked()) {
                    Drawable drawable = ContextCompat.getDrawable(LoginActivity.this, R.drawable.check_box_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agreementCheck.setCompoundDrawables(drawable, null, null, null);
                    warning(getString(R.string.xn_read_agreement));
                } else {
                    // Google sign-in begins only after the user confirms the dialog in goGoogle.
                    goGoogle();
                }
            } else if (v.getId() == R.id.facebookLogin) {
                AthenaImpl.getInstance(getContext()).loginByFacebookCl();
                presenter.setLoginStart(System.currentTimeMillis());
                if (!agreementCheck.isChecked()) {
                    Drawable drawable = ContextCompat.getDrawable(LoginActivity.this, R.drawable.check_box_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agreementCheck.setCompoundDrawables(drawable, null, null, null);
                    warning(getString(R.string.xn_read_agreement));
                } else {
                    goFacebook();
                }
            } else if (v.getId() == R.id.bootBack) {
                AthenaImpl.getInstance(getContext()).oobePalmidCl("login","back");
                // Wizard back only records the click and closes the screen.
                finish();
            } else if (v.getId() == R.id.bootSkip) {
                AthenaImpl.getInstance(getContext()).oobePalmidCl("login","skip");
                bootWizardSkip();
            }
        }

        @Override
        public void onFastClick(View v) {
            if (v.getId() == R.id.switchLoginMode) {
                // The presenter toggles the mode first, and the views then follow its new value.
                presenter.switchLoginMode();
                switchLoginMode(presenter.isLoginByCode());
            }
        }
    }

    /**
     * Only the positive button returns to the wizard. Dismissing the dialog any other way keeps
     * the user on the form.
     */
    private void bootWizardSkip() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input).setTitle(getString(R.string.xn_login_note))
                .setMessage(getString(R.string.xn_boot_success_tips))
                .setPositiveButton(getString(R.string.xn_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backBootWizard();
                    }
                }).show();
    }

    /**
     * Does nothing when no app job is registered with XNApiManager.
     */
    private void backBootWizard() {
        IPalmIdAppJob palmIdAppJob = XNApiManager.instance().getPalmIdAppJob();
        if (palmIdAppJob != null) {
            palmIdAppJob.backBootWizard(this);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void goFacebook() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input).setTitle(getString(R.string.xn_login_note))
                .setMessage(getRS(R.string.xn_need_open,getString(R.string.xn_facebook)))
                .setPositiveButton(getString(R.string.xn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(getContext()).loginByTPButtonCl("open","Facebook");
                        facebookLoginHelper.facebookLogin(LoginActivity.this, new FacebookLoginHelper.FacebookListener() {
                            @Override
                            public void onSuccess(String token) {
                                presenter.loginByThird(1, token);
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(getContext()).loginByTPButtonCl("cancel","Facebook");
                    }
                })
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    private void goGoogle() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input).setTitle(getString(R.string.xn_login_note))
                .setMessage(getRS(R.string.xn_need_open,getString(R.string.xn_google)))
                .setPositiveButton(getString(R.string.xn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(getContext()).loginByTPButtonCl("open","Google");
                        googleLoginHelper.googleLogin(GOOGLE_SIGN_IN, LoginActivity.this);
                    }
                }).setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(getContext()).loginByTPButtonCl("cancel","Google");
                    }
                })
                .show();
    }

    /**
     * Only afterTextChanged acts: any edit in any field re-checks errors, the send-code button and
     * the login button.
     */
    class LoginWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            showError();
            codeEnable();
            loginEnable();
        }
    }

    /**
     * Shows the current mode's error when any stored failing value still matches its field, or
     * when a limit applies. Help tips appear only once built, and the other mode's error and tip
     * are hidden.
     */
    private void showError() {
        boolean showError;
        if (presenter.isLoginByCode()) {
            showError = isError(R.id.captchaInput,getImageCaptcha() , loginByCodeError)
                    || isError(R.id.codeInput,getVerificationCode() , loginByCodeError)
                    || (presenter.isCodeNeedCaptcha() && presenter.isShowCaptchaLimit());//频繁操作

            loginByCodeError.setVisibility(showError ? View.VISIBLE : View.GONE);
            codeHelpTips.setVisibility(isInitCodeHelpTips ? View.VISIBLE : View.GONE);
            loginByPwdError.setVisibility(View.GONE);
            pwdHelpTips.setVisibility(View.GONE);

        } else  {
            showError = isError(R.id.captchaInput,getImageCaptcha() , loginByPwdError)
                    || isError(R.id.passwordInput,getPwd() + getAccount() , loginByPwdError)
                    || presenter.isShowPwdLimit()
                    || (presenter.isPwdNeedCaptcha() && presenter.isShowCaptchaLimit());//频繁操作

            loginByPwdError.setVisibility(showError ? View.VISIBLE : View.GONE);
            pwdHelpTips.setVisibility(isInitPwdHelpTips ? View.VISIBLE : View.GONE);
            loginByCodeError.setVisibility(View.GONE);
            codeHelpTips.setVisibility(View.GONE);
        }
    }

    /**
     * A match only when the field's current text equals the tag stored under key. A missing tag
     * never matches. For example, with tag "1234", typing "12345" hides the error.
     */
    private boolean isError(int key, String value, ErrorView errorView) {
        Object oError = errorView.getTag(key);
        return value.equals(oError);
    }

    /**
     * The send-code button needs no running countdown and no active code-mode captcha limit. It
     * also needs a valid phone or email, depending on getType, and at least 4 captcha characters
     * when the captcha field is shown.
     */
    private void codeEnable() {
        if (!codeInput.isCounting() && !(presenter.isCodeNeedCaptcha() && presenter.isShowCaptchaLimit())) {
            boolean enable;
            if (getType() == GlobalConstant.ACCOUNT_PHONE) {
                enable = FormatUtils.checkRealPhone(getAccount());
            } else {
                enable = FormatUtil.checkEmail(getAccount());
            }
            if (captchaInput.getVisibility() == View.VISIBLE) {
                enable = getImageCaptcha().length() >= 4 && enable;
            }
            codeInput.setGetCodeEnable(enable);
        } else {
            codeInput.setGetCodeEnable(false);
        }
    }

    private void loginEnable() {
        boolean enable;
        if (presenter.isLoginByCode()) {
            // The account must be longer than 5 characters, so "abcde" keeps the button disabled
            // and "abcdef" allows it. Code mode also needs at least 4 code characters.
            enable = getAccount().length() > 5 && getVerificationCode().length() >= 4;

        } else {
            // Password mode needs a non-empty password and no active attempt limit.
            enable = getAccount().length() > 5 && getPwd().length() > 0 && !presenter.isShowPwdLimit();
        }
        if (captchaInput.getVisibility() == View.VISIBLE) {
            enable = getImageCaptcha().length() >= 4 && enable;
        }
        // Either mode's active captcha limit disables the button, whichever mode is current.
        if (presenter.isCodeNeedCaptcha() && presenter.isShowCaptchaLimit()) {
            enable = false;
        }
        if (presenter.isPwdNeedCaptcha() && presenter.isShowCaptchaLimit()) {
            enable = false;
        }
        findViewById(R.id.loginOrRegister).setEnabled(enable);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isMainProcess) {
            outState.putString("account", getAccount());
            outState.putString("verificationCode", getVerificationCode());
            outState.putString("pwd", getPwd());
            outState.putBoolean("isCodeNeedCaptcha", presenter.isCodeNeedCaptcha());
            outState.putBoolean("isLoginByCode", presenter.isLoginByCode());
            outState.putString("imageCaptcha", getImageCaptcha());
            outState.putBoolean("isChecked", agreementCheck.isChecked());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (isMainProcess) {
            accountInput.setText(savedInstanceState.getString("account"));
            codeInput.setText(savedInstanceState.getString("verificationCode"));
            passwordInput.setText(savedInstanceState.getString("pwd"));
            presenter.setCodeNeedCaptcha(savedInstanceState.getBoolean("isCodeNeedCaptcha"));
            presenter.setLoginByCode(savedInstanceState.getBoolean("isLoginByCode"));
            captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
            agreementCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
            switchLoginMode(presenter.isLoginByCode());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isKeyboardShowing comes from the base class. scrollView is null when the form was never
        // built.
        if (!isKeyboardShowing()) {
            // drop input focus while the keyboard is hidden
            if (scrollView != null) {
                scrollView.clearFocus();
            }
        }
    }
}
