/*
 * Hosts the signed-in account center page: onCreate sends a signed-out user to login, a first-time
 * user to the quick-understand intro, and otherwise builds the page through mainProcess.
 * mainProcess attaches a UserCenterPresenter, fills the page from the account held by TeeManager,
 * then asks the presenter for a network refresh. Each row opens a sub-page with
 * startActivityForResult, and onActivityResult reloads the stored account and refills the page for
 * the matching request code. presenter and portraitHelp stay null until mainProcess runs, and the
 * isCenter flag tells onResume whether the page is built and active.
 */
package com.transsion.xuanniao.account.center.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.center.presenter.IUserCenterView;
import com.transsion.xuanniao.account.center.presenter.UserCenterPresenter;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AppUtils;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.OptionAdapter;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyUpdateDialog;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.OptionItem;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;
import com.transsion.xuanniao.account.pwd.PwdUtils;

import java.io.File;
import java.util.List;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.utils.CloudUtils;

/**
 * Implements IUserCenterView, so the presenter drives the UI through fillDataToPage,
 * logoutSuccess, showPrivacyUpdate and the portrait-file callbacks.
 */
public class UserCenterActivity extends BaseActivity implements IUserCenterView {

    /**
     * Created only in mainProcess, so any path that reaches it before the page is built sees null;
     * several onActivityResult branches check for that.
     */
    private UserCenterPresenter presenter;

    /**
     * The request codes must stay distinct, because onActivityResult compares requestCode in one
     * if-else chain and only the first equal branch runs.
     */
    private int reqLogin = 1001;
    private int reqReLogin = 1002;

    /**
     * Built lazily on the first privacy prompt and then reused, so repeated onResume calls show
     * the same dialog instead of stacking new ones.
     */
    private PrivacyUpdateDialog dialog;
    private int reqQuickUnderstand = 1003;

    private int reqLogout = 1004;
    private int reqSafeCenter = 1005;
    private int reqCloudServices = 1006;
    private int reqPersonInfo = 1007;

    private int reqCloudSetPwd = 1008;

    /**
     * True only while the built page is active: mainProcess and a successful re-login set it, and
     * logoutSuccess clears it so onResume does not start a second login while the re-login page is
     * pending.
     */
    private boolean isCenter;
    /**
     * Owns the avatar pick, crop and permission flow; onActivityResult, onRequestPermissionsResult
     * and the instance-state methods all forward to it.
     */
    private PortraitHelp portraitHelp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-out user gets no layout here; the page is inflated only after login returns
        // RESULT_OK.
        if(!ClientPrefs.get(this).getIsLoggedIn()){
            goLogin();
        }else {
            if(ClientPrefs.get(this).getReadQuick()){
                mainProcess();
            }else {
                goQuickUnderstand();
            }
        }
        registerTpmsEventListener();
    }

    /**
     * Forwards the caller's "source" extra and sets "isFinish"; the reqLogin branch builds the
     * page on RESULT_OK and finishes this activity on any other result.
     */
    private void goLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("source", getIntent().getStringExtra("source"));
        intent.putExtra("isFinish", true);
        startActivityForResult(intent, reqLogin);
    }

    /**
     * The reqQuickUnderstand branch calls mainProcess whatever the result code, so leaving the
     * intro always leads to the page.
     */
    private void goQuickUnderstand(){
        Intent intent = new Intent(this, QuickUnderstandActivity.class);
        intent.putExtra("source", "UC");
        startActivityForResult(intent, reqQuickUnderstand);
    }

    /**
     * The order matters: setContentView must come before init and initActionBar look up views, and
     * the presenter must be attached before fillDataToPage, which calls presenter.showInfoNote and
     * showSafeNote.
     */
    private void mainProcess(){
        setContentView(R.layout.xn_activity_user_center);
        presenter = new UserCenterPresenter();
        presenter.attachView(this);
        initActionBar();
        init();

        // The stored account fills the page at once; the network request that follows can then
        // replace it with fresher data.
        presenter.setAccount(TeeManager.instance().getAccountInfo(getContext()));
        fillDataToPage(presenter.getAccount(), null);
        presenter.getAccountFromNet(null);

        // The warranty-card row is shown only when some app resolves the repair-card action and
        // this is the PalmID app; fillDataToPage repeats the same check.
        if(AppUtils.isActionSupport(this, "itel.intent.action.REPAIR_CARD")&&
                XNApiManager.instance().isPalmIdApp()){
            findViewById(R.id.warrantyCardL).setVisibility(View.VISIBLE);
        }

        isCenter = true;
        adapterBottom();
        doRefresh();
    }

    @SuppressLint("StringFormatInvalid")
    private void init(){
        // Each clickable view gets its own listener instance, and UserCenterClick tells them apart
        // by view id.
        findViewById(R.id.infoL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.warrantyCardL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.cloudServicesL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.safeCenterL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.privacyCenterL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.helpCenterL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.accountId).setOnClickListener(new UserCenterClick());
        findViewById(R.id.close).setOnClickListener(new UserCenterClick());
        findViewById(R.id.quickUnderstandL).setOnClickListener(new UserCenterClick());
        findViewById(R.id.viewQuickUnderstand).setOnClickListener(new UserCenterClick());
        findViewById(R.id.portrait).setOnClickListener(new UserCenterClick());

        // Once the user has opened or closed the quick-understand banner, it stays hidden on later
        // visits, and the top spacer item is shown in its place.
        if (ClientPrefs.get(this).getCloseQuick()) {
            findViewById(R.id.quickUnderstandL).setVisibility(View.GONE);
            addItemMargin();
        }

        // After a portrait is picked and cropped, the local file is shown right away through
        // Glide, then its byte length is passed with the "jpg" type to start the upload.
        portraitHelp = new PortraitHelp(this, new PortraitHelp.Result() {
            @Override
            public void onFinish(File outFile) {
                ImageView portrait = findViewById(R.id.portrait);
                Glide.with(getApplicationContext()).load(Uri.fromFile(outFile)).into(portrait);
                presenter.startUploadPortrait("jpg",outFile.length());
            }
        });

        TextView inner = findViewById(R.id.brand_inner);
        TextView outer = findViewById(R.id.brand_outer);
        String brand = OSUtils.getBrand();
        // The brand appears in both the inner and outer footers; an empty brand hides both labels
        // rather than formatting an empty string into them.
        if (TextUtils.isEmpty(brand)) {
            inner.setVisibility(View.GONE);
            outer.setVisibility(View.GONE);
        } else {
            inner.setText(getRS(R.string.xn_brand, brand));
            outer.setText(getRS(R.string.xn_brand, brand));
        }

        if(!XNApiManager.instance().isPalmIdApp()){
            findViewById(R.id.cloudServicesL).setVisibility(View.GONE);
        }
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        // With the mask covering custom, home and title, only DISPLAY_SHOW_CUSTOM is left on, so
        // the home icon and title are hidden and the inflated custom view takes their place.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_user_center_action_bar);
        // The custom view's menu button toggles the options popup; see showPopWindow.
        actionBar.getCustomView().findViewById(R.id.menu_action).setOnClickListener(view -> showPopWindow());
    }

    private void registerTpmsEventListener() {

    }

    /**
     * Before the page is built, isCenter is false and the branch is skipped, which keeps
     * adapterBottom from looking up views that were never inflated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a pending privacy update is shown again each time the user
        // comes back until it is accepted.
        showPrivacyUpdate();
        if (isCenter) {
            adapterBottom();
            if(CloudConfigRes.needRefresh(this)){
                presenter.getCloudConfig();
            }
            // If the login was cleared while this page was in the background, the user is sent
            // back to login instead of the page being shown.
            if(ClientPrefs.get(this).getIsLoggedIn()){
                AthenaImpl.getInstance(this).userCenterShow();
            }else {
                goLogin();
            }
        }
    }

    /**
     * Both footer placeholders get the same bottomMargin height because doRefresh shows only one
     * footer at a time, and either one may be the visible one.
     */
    private void adapterBottom(){
        View placeHolderInner = findViewById(R.id.placeholder_inner);
        View placeHolderOuter = findViewById(R.id.placeholder_outer);

        ViewGroup.LayoutParams paramsInner = placeHolderInner.getLayoutParams();
        paramsInner.height = bottomMargin();
        placeHolderInner.setLayoutParams(paramsInner);

        ViewGroup.LayoutParams paramsOuter = placeHolderOuter.getLayoutParams();
        paramsOuter.height = bottomMargin();
        placeHolderOuter.setLayoutParams(paramsOuter);
    }

    /**
     * The check is posted so it runs after layout; before that, the scroll view and its child both
     * report height 0, and canScroll would return false.
     */
    private void doRefresh(){
        LinearLayout innerL = findViewById(R.id.innerL);
        LinearLayout outerL = findViewById(R.id.outerL);
        // With a scroll view 1200 px tall and content 1500 px tall, canScroll is true and the
        // inner footer is shown; with content 900 px, the outer footer is shown instead.
        innerL.post(() -> {
            if(canScroll()){
                innerL.setVisibility(View.VISIBLE);
                outerL.setVisibility(View.GONE);
            }else {
                innerL.setVisibility(View.GONE);
                outerL.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addItemMargin() {
        findViewById(R.id.item_top).setVisibility(View.VISIBLE);
    }
    
    /**
     * Compares the measured height of the scroll view's first child with the scroll view's own
     * height; an empty scroll view counts as not scrollable.
     */
    private boolean canScroll() {
        ScrollView sv = findViewById(R.id.scrollView);
        View child = sv.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return sv.getHeight() < childHeight;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reqLogin comes from the first launch while signed out, so no page exists yet: success
        // builds it and failure closes the activity.
        if(requestCode == reqLogin){
            if(resultCode == Activity.RESULT_OK){
                mainProcess();
            }else {
                finish();
            }
        }else if(requestCode == reqReLogin){
            // The page is already built, so the flag is restored and the page is filled with the
            // account now signed in, which may be another one; onResume resumes its refresh work.
            if(resultCode == Activity.RESULT_OK){
                isCenter = true;
                if(presenter != null){
                    presenter.setAccount(TeeManager.instance().getAccountInfo(this));
                    fillDataToPage(presenter.getAccount(), null);
                }
            }else {
                finish();
            }
        }else if(requestCode == PwdUtils.REQ_SET_PWD){
            // Password set before opening the personal info page
            if(resultCode == Activity.RESULT_OK&&presenter != null){
                presenter.setExistPassword();
                TeeManager.instance().saveAccountInfo(this, presenter.getAccount());
                fillDataToPage(presenter.getAccount(), null);
                goPersonInfo();
            }
        }else if(requestCode == reqQuickUnderstand){
            mainProcess();
        }else if(requestCode == reqLogout){
            // On a cancelled logout the stored account is reloaded into the presenter, but the
            // page is not refilled.
            if(resultCode == Activity.RESULT_OK){
                logoutSuccess();
            }else if(presenter != null){
                presenter.setAccount(TeeManager.instance().getAccountInfo(this));
            }
        }else if(requestCode == reqSafeCenter){
            if(presenter != null){
                presenter.setAccount(TeeManager.instance().getAccountInfo(this));
                fillDataToPage(presenter.getAccount(), null);
            }
        }else if(requestCode == reqCloudServices){
            // Only the cloud-sync indicators depend on this result, so the rest of the page is
            // left alone.
            if(CloudUtils.isCloudSyncOn(this)){
                findViewById(R.id.cloudOpen).setVisibility(View.GONE);
                findViewById(R.id.cloudRedPoint).setVisibility(View.GONE);
            }else {
                findViewById(R.id.cloudOpen).setVisibility(View.VISIBLE);
                findViewById(R.id.cloudRedPoint).setVisibility(View.VISIBLE);
            }
        }else if(requestCode == reqPersonInfo){
            if(presenter != null){
                presenter.setAccount(TeeManager.instance().getAccountInfo(this));
                fillDataToPage(presenter.getAccount(), null);
            }
        }else if(requestCode == reqCloudSetPwd){
            // Same steps as the REQ_SET_PWD branch, except that it continues into cloud services
            // instead of personal info.
            if(resultCode == Activity.RESULT_OK&&presenter != null){
                presenter.setExistPassword();
                TeeManager.instance().saveAccountInfo(this, presenter.getAccount());
                fillDataToPage(presenter.getAccount(), null);
                goCloudServices();
            }
        }

        // Every result, whatever its code, is also passed to the portrait helper after the
        // branches above, so it can pick up its own pick or crop results.
        if (portraitHelp != null) {
            portraitHelp.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != presenter){
            presenter.detachView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home only finishes the activity; the call to super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        portraitHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The prompt appears only for a signed-in user whose privacy terms need agreement; refusing
     * starts the same logout flow as the menu option.
     */
    @Override
    public void showPrivacyUpdate() {
        if (ClientPrefs.get(this).getIsLoggedIn() && CloudConfigRes.privacyNeedAgree(this)) {
            if (dialog == null) {
                dialog = new PrivacyUpdateDialog(this, new PrivacyUpdateDialog.PrivacyUpdate() {

                    @Override
                    public void onRefuse() {
                        startLogout();
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    public void logoutSuccess() {
        isCenter = false;
        LoginManager.clearLogin(this);
        SettingManager.notifyChange(this, ProviderConfigs.URI_SETTING);
        if(XNApiManager.instance().isPalmIdApp()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, reqReLogin);
        }else {
            finish();
        }

    }

    @Override
    public void fillDataToPage(AccountRes account, String tag) {
        // A null account leaves the page unchanged, including the badges below.
        if (account == null) {
            return;
        }
        RoundImageView portrait = findViewById(R.id.portrait);
        // With storage available, the avatar comes from AvatarManager's cache, keyed by avatarUrl;
        // otherwise Glide loads it directly, using the default portrait as placeholder, fallback
        // and error image.
        if (OSUtils.sDCardAvailable(this)) {
            Bitmap bitmap = AvatarManager.instance().getCache(this, account.avatarUrl);
            if (bitmap == null) {
                // On a cache miss the whole avatar cache is cleared before downloading, so only
                // the current URL's bitmap stays on disk; the callback reads the cache again and
                // sets the image only if the save produced a bitmap.
                AvatarManager.instance().clearCache(this);
                AvatarManager.instance().saveAvatar(this, account.avatarUrl, new BitmapUtils.SaveBitmap() {
                    @Override
                    public void onFinish(String path) {
                        Bitmap bitmap = AvatarManager.instance().getCache(getApplicationContext(), account.avatarUrl);
                        if (bitmap != null) {
                            portrait.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                portrait.setImageBitmap(bitmap);
            }
        } else {
            Glide.with(getApplicationContext()).load(account.avatarUrl).apply(portraitOptions()).into(portrait);
        }

        TextView v = findViewById(R.id.nickName);
        if (TextUtils.isEmpty(account.nickname)) {
            v.setText(account.username);// fall back to the username when no nickname is set
        } else {
            v.setText(account.nickname);
        }
        v = findViewById(R.id.accountId);
        v.setText(account.username);

        // This tag is what the infoL click passes to getAccountFromNet when no account is loaded
        // yet, so opening personal info waits until an account has been filled in.
        if (UserCenterPresenter.TAG_GO_PERSON_INFO.equals(tag)) {
            goPersonInfo();
        }

        if (presenter.showInfoNote()) {
            findViewById(R.id.infoRedPoint).setVisibility(View.VISIBLE);
            findViewById(R.id.perfectInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.infoRedPoint).setVisibility(View.GONE);
            findViewById(R.id.perfectInfo).setVisibility(View.GONE);
        }

        // 1: no password set, 2: no security settings
        int showSafeNote = presenter.showSafeNote();
        ImageView safeRedPoint = findViewById(R.id.safeRedPoint);
        TextView perfectSafe = findViewById(R.id.perfectSafe);
        // Any value other than HAVE_NOT_PWD or HAVE_NOT_PHONE hides both the safety badge and the
        // note.
        if (showSafeNote == presenter.HAVE_NOT_PWD) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafe.setText(getString(R.string.xn_set_pwd));
            perfectSafe.setVisibility(View.VISIBLE);
        } else if (showSafeNote == presenter.HAVE_NOT_PHONE) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafe.setText(getString(R.string.xn_set_safe));
            perfectSafe.setVisibility(View.VISIBLE);
        } else {
            safeRedPoint.setVisibility(View.GONE);
            perfectSafe.setVisibility(View.GONE);
        }

        // With cloud sync off, the "open" hint and red dot are shown to prompt the user to enable
        // it; with sync on, both are hidden.
        if(CloudUtils.isCloudSyncOn(this)){
            findViewById(R.id.cloudOpen).setVisibility(View.GONE);
            findViewById(R.id.cloudRedPoint).setVisibility(View.GONE);
        }else {
            findViewById(R.id.cloudOpen).setVisibility(View.VISIBLE);
            findViewById(R.id.cloudRedPoint).setVisibility(View.VISIBLE);
        }

        if(AppUtils.isActionSupport(this, "itel.intent.action.REPAIR_CARD")&&
                XNApiManager.instance().isPalmIdApp()){
            findViewById(R.id.warrantyCardL).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Delegates to the portrait helper, which exists only after init has run.
     */
    @Override
    public File getPortraitFile() {
        return portraitHelp.getOutFile();
    }

    /**
     * Lets the presenter discard the helper's output file; this is a no-op before the page is
     * built.
     */
    @Override
    public void removeOutFile() {
        if (portraitHelp != null) {
            portraitHelp.removeOutFile();
        }
    }

    private RequestOptions portraitOptions(){
        return new RequestOptions().placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

    /**
     * Each branch calls the matching AthenaImpl hook first and then navigates; the accountId view
     * has a listener but no action.
     */
    class UserCenterClick extends CustomClickListener{
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == R.id.infoL){
                AthenaImpl.getInstance(getContext()).ucPersonalInfoCl();

                // If no account is loaded yet, it is fetched with the personal-info tag, and
                // fillDataToPage opens the page once the account arrives.
                if(presenter.getAccount() == null){
                    presenter.getAccountFromNet(UserCenterPresenter.TAG_GO_PERSON_INFO);
                }else {
                    goPersonInfo();
                }
            }else if(v.getId() == R.id.warrantyCardL){
                AthenaImpl.getInstance(getContext()).ucEleInsuranceCl();

                String action = "itel.intent.action.REPAIR_CARD";
                // The support check runs again at click time, so startActivity is never called for
                // an action that no app resolves.
                if(AppUtils.isActionSupport(getContext(),action)){
                    Intent intent = new Intent(action);
                    startActivity(intent);
                }
            } else if(v.getId() == R.id.safeCenterL){
                AthenaImpl.getInstance(getContext()).ucAccountSecurityCl();

                Intent intent = new Intent(UserCenterActivity.this, SafeCenterActivity.class);
                // The current account is passed to the sub-page; its result branch then reloads
                // the account from TeeManager rather than reading it back from the intent.
                intent.putExtra("account",presenter.getAccount());
                startActivityForResult(intent, reqSafeCenter);
            }else if(v.getId() == R.id.privacyCenterL){
                AthenaImpl.getInstance(getContext()).ucPrivacyCl();

                Intent intent = new Intent(UserCenterActivity.this, PrivacyCenterActivity.class);
                startActivity(intent);
            }else if(v.getId() == R.id.helpCenterL){
                AthenaImpl.getInstance(getContext()).ucHelpCl();

                Intent intent = new Intent(UserCenterActivity.this, HelpCenterActivity.class);
                startActivity(intent);
            }else if(v.getId() == R.id.accountId){
                // clicking the account id does nothing
            } else if(v.getId() == R.id.cloudServicesL){
                AthenaImpl.getInstance(getContext()).ucCloudCl();

                goCloudServices();
            } else if(v.getId() == R.id.quickUnderstandL){
                doQuickUnderstand(false);
            } else if(v.getId() == R.id.viewQuickUnderstand){
                doQuickUnderstand(false);
            } else if(v.getId() == R.id.portrait){
                // With an avatar URL set, tapping the portrait opens a preview; without one, it
                // starts selection only if the permission check passes, and the permission result
                // arrives later through onRequestPermissionsResult.
                if(! TextUtils.isEmpty(presenter.getAvatarUrl())){
                    goPortraitPreview();
                }else {
                    AthenaImpl.getInstance(getContext()).ucModifyPhotoCl();
                    if (portraitHelp.checkPermission()) {
                        portraitHelp.showAvatarSelection();
                    }
                }
            } else if(v.getId() == R.id.close){
                doQuickUnderstand(true);
            }
        }
    }

    /**
     * Saving the close flag makes init hide the banner on later visits; hiding the banner shortens
     * the content, so doRefresh picks the footer again.
     */
    private void doQuickUnderstand(boolean clickClose) {
        ClientPrefs prefs = ClientPrefs.get(getContext());
        prefs.setCloseQuick(true);
        prefs.save();
        if (!clickClose) {
            Intent intent = new Intent(this, QuickUnderstandActivity.class);
            intent.putExtra("source", "UC");
            startActivity(intent);
        }
        findViewById(R.id.quickUnderstandL).setVisibility(View.GONE);
        addItemMargin();
        doRefresh();
    }

    private void goPortraitPreview(){
        Intent intent = new Intent(this, PortraitPreviewActivity.class);
        intent.putExtra("url",presenter.getAvatarUrl());
        startActivity(intent);
    }

    /**
     * Personal info needs an existing password; otherwise a set-password note is shown, whose
     * result the REQ_SET_PWD branch handles before it returns here.
     */
    private void goPersonInfo() {
        if(presenter.existPassword()){
            Intent intent = new Intent(UserCenterActivity.this, PersonInfoActivity.class);
            intent.putExtra("account",presenter.getAccount());
            startActivityForResult(intent, reqPersonInfo);
        }else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_set_pwd_note_msg), "profile");
        }
    }
    
    /**
     * Without a password, the note uses reqCloudSetPwd, so a successful set leads from
     * onActivityResult back into goCloudServices.
     */
    private void goCloudServices(){
        if(presenter.existPassword()){
            Intent intent = new Intent("com.palm.id.action.CLOUD_SERVICE");
            startActivityForResult(intent,reqCloudServices);
        }else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_open_cloud_pwd_tips), "cloud",reqCloudSetPwd);
        }
    }

    /**
     * Built once in showPopWindow and then reused for every toggle.
     */
    private PopupWindow optionPopupWindow;

    private void showPopWindow() {
        if (optionPopupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.xn_option_list, null);
            optionPopupWindow = new PopupWindow(getContext(), null, 0, R.style.OsListPopupWindowStyle);
            // The width is 205/360 of the window width; for example, a 1080 px window gives 1080 *
            // 205 / 360 = 615 px.
            optionPopupWindow.setWidth(ScreenUtil.getWinWidth() * 205 / 360);
            optionPopupWindow.setContentView(contentView);
            optionPopupWindow.setOutsideTouchable(true);
            optionPopupWindow.setFocusable(true);
            ListView listView = contentView.findViewById(R.id.optionListView);
            OptionAdapter adapter = new OptionAdapter(getContext());
            listView.setAdapter(adapter);
            List<OptionItem> itemList = presenter.getOptionData();
            adapter.setData(itemList);
            // The list captured when the popup is built only guards the empty case, while the
            // tapped item is read from a fresh getOptionData call at the same position; every path
            // ends by dismissing the popup.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (itemList == null || itemList.isEmpty()) {
                    optionPopupWindow.dismiss();
                    return;
                }
                OptionItem optionItem = presenter.getOptionData().get(position);
                if (optionItem == null) {
                    optionPopupWindow.dismiss();
                    return;
                }
                switch (optionItem.optionType) {
                    // Only option type 1, logout, has an action; any other type simply closes the
                    // popup.
                    case 1: // logout option
                        AthenaImpl.getInstance(getContext()).logoutCl();
                        startLogout();
                        break;
                }
                optionPopupWindow.dismiss();
            });
        }
        // Pressing the menu button while the popup is open closes it; otherwise the popup drops
        // down from the action bar's custom view, aligned to its end edge and shifted up by 1 dp.
        if (optionPopupWindow.isShowing()) {
            optionPopupWindow.dismiss();
        } else {
            optionPopupWindow.showAsDropDown(this.getActionBar().getCustomView(), ScreenUtil.dip2px(0), ScreenUtil.dip2px(-1), Gravity.END);
        }
    }

    /**
     * In the PalmID app, logout goes through ClearDataActivity under reqLogout, and RESULT_OK
     * there leads to logoutSuccess; other hosts log out through the presenter directly.
     */
    private void startLogout() {
        if(XNApiManager.instance().isPalmIdApp()){
            Intent intent = new Intent(this, ClearDataActivity.class);
            intent.putExtra("source", "UC");
            startActivityForResult(intent, reqLogout);
        }else {
            presenter.logout();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Portrait state is saved only when the helper exists and storage is available, matching
        // the condition that onRestoreInstanceState checks before restoring.
        if (portraitHelp == null
                || !OSUtils.sDCardAvailable(this)) {
            return;
        }
        outState.putString("currentPhotoPath", portraitHelp.getCurrentPhotoPath());
        // A missing image URI is saved as null, and on restore it is skipped by the empty-string
        // check rather than being parsed.
        outState.putString("imageUri", portraitHelp.getImageUri() == null ? null : portraitHelp.getImageUri().toString());
        outState.putString("outFile", portraitHelp.getOutFile().getAbsolutePath());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (portraitHelp == null
                || !OSUtils.sDCardAvailable(this)) {
            return;
        }
        // Each value is restored only if its key was saved, so state saved while storage was
        // unavailable leaves the helper's values as they are.
        if (savedInstanceState.containsKey("currentPhotoPath")) {
            portraitHelp.setCurrentPhotoPath(savedInstanceState.getString("currentPhotoPath"));
        }

        if (savedInstanceState.containsKey("imageUri")) {
            String imageUri = savedInstanceState.getString("imageUri");
            if (!TextUtils.isEmpty(imageUri)) {
                portraitHelp.setImageUri(Uri.parse(savedInstanceState.getString("imageUri")));
            }
        }

        if (savedInstanceState.containsKey("outFile")) {
            portraitHelp.setOutFile(new File(savedInstanceState.getString("outFile")));
        }
    }

}
