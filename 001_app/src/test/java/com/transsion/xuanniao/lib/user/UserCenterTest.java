/*
 * Exercises the user centre reached through an sdkUserCenter bridge while signed out, and the
 * screens behind it. These cover profile edits, portrait upload from the album or camera, denied
 * permissions, and account security with phone, e-mail and password changes. Also covered are
 * forgot password from the login screen and the verify and set-password screens on their own.
 * center signs in by SMS code and waits for the user centre to load its account. verify, bind and
 * setPassword each drive one sub-flow from a parent screen and pass results back to it, so tests
 * chain them to follow the navigation. Codes come from the server's outbox, counted before each
 * send so that a new message is awaited rather than an older one.
 */
package com.transsion.xuanniao.lib.user;

import static com.transsion.xuanniao.lib.SdkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.dialog.BirthdayDialog;
import app.sdk.lib.core.comm.widget.AuthorizationDialog;
import app.store.PreferenceStore;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.SdkHost;
import com.transsion.xuanniao.lib.api.BridgeActivity;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.comm.widget.crop.CropImageActivity;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.user.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.user.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.user.center.view.AccountSecurityActivity;
import com.transsion.xuanniao.lib.user.center.view.EditNicknameActivity;
import com.transsion.xuanniao.lib.user.center.view.UploadPortraitActivity;
import com.transsion.xuanniao.lib.user.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.user.center.view.UserInfoActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SelectChangeMethodActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.lib.user.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountNoteActivity;
import com.transsion.xuanniao.lib.user.verify.view.VerifyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountServer;

/**
 * The user centre as a calling app opens it (BridgeActivity sdkUserCenter, signed in by SMS code on the
 * stand-in server) and the screens behind it; forgot password from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    AccountServer server;
    BridgeActivity bridge;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        // No callback is needed, because these tests read screens, the stored session and the
        // server.
        SdkHost.start(server.baseUrl(), null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for a new code to "to" sent by the screen, and for its loading to end. */
    private String code(BaseActivity screen, String to, int before) throws Exception {
        // before is the outbox size read just before the send was triggered, so a larger size
        // means this send has arrived. lastCode then gives the newest code for to.
        assertTrue(await(() -> server.outbox().size() > before && !screen.loadingDialog.isShowing()));
        return server.lastCode(to);
    }

    private String toast() throws Exception {
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The cast to TextView also covers subclasses such as Button and EditText.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** sdkUserCenter while signed out: sign in by SMS code to 86-number, then the loaded user centre. */
    private UserCenterActivity center(String number) throws Exception {
        bridge = Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", "sdkUserCenter")).setup().get();
        LoginActivity login = open(bridge, LoginActivity.class);
        login.phoneInput.editText.setText(number);
        // The outbox is counted before the code button is clicked, so code waits for this message
        // and not an earlier one.
        int sent = server.outbox().size();
        click(login.smsCodeInput.getCodeButton);
        login.smsCodeInput.editText.setText(code(login, "86-" + number, sent));
        click(login.findViewById(R.id.login));
        assertTrue(await(login::isFinishing));
        back(login, bridge);
        UserCenterActivity center = open(bridge, UserCenterActivity.class);
        // The user centre loads its account asynchronously. Tests read accountData, so they must
        // not start before it is set.
        assertTrue(await(() -> center.presenter.accountData != null));
        return center;
    }

    /** Verify-account, its note and the code screen for the typed account; hands the result to parent. */
    private void verify(Activity parent, String typed, String account) throws Exception {
        VerifyAccountActivity verify = open(parent, VerifyAccountActivity.class);
        (verify.presenter.type == 3 ? verify.phoneInput.editText : verify.emailInput.editText).setText(typed);
        // typed is the bare number or address, and account is the server's key. For a 91- key, the
        // country is switched before next is clicked.
        india(verify, verify.phoneInput, account);
        click(verify.findViewById(R.id.next));
        assertTrue(await(() -> shadowOf(verify).peekNextStartedActivityForResult() != null));
        VerifyAccountNoteActivity note = open(verify, VerifyAccountNoteActivity.class);
        // Clicking send makes the server send a code, so the outbox is counted first.
        int sent = server.outbox().size();
        click(note.findViewById(R.id.send));
        VerifyCodeActivity code = open(note, VerifyCodeActivity.class);
        code.smsCodeInput.editText.setText(code(code, account, sent));
        click(code.findViewById(R.id.next));
        assertTrue(await(code::isFinishing));
        // Results go back innermost first, code to note to verify to parent, so the parent sees
        // the verification only after the whole chain has returned.
        back(code, note);
        back(note, verify);
        back(verify, parent);
    }

    /** For an Indian number, the screen's country picker sets +91. */
    private static void india(Activity screen, PhoneInput input, String account) {
        // Keys with any other prefix leave the screen's country code as it is.
        if (account.startsWith("91-")) {
            click(input.ccView);
            // Flat position 1 is the first child under the only group that "ind" leaves, which is
            // India.
            CountrySelectActivity picker = open(screen, CountrySelectActivity.class);
            ((EditText) picker.findViewById(R.id.search_view)).setText("ind");
            ((ExpandableListView) picker.findViewById(R.id.countryListView)).performItemClick(null, 1, 0);
            back(picker, screen);
            assertEquals("+91", input.ccView.getText().toString());
        }
    }

    /** The new phone or e-mail and its BIND code; hands the result to parent. */
    private void bind(Activity parent, String typed, String account) throws Exception {
        BindingInfoActivity bind = open(parent, BindingInfoActivity.class);
        // An @ in typed means an e-mail bind, which hides the phone input. Without an @ it is a
        // phone bind, which hides the e-mail input. Either way, next starts disabled.
        assertEquals(View.GONE, (typed.contains("@") ? bind.phoneInput : bind.emailInput).getVisibility());
        assertFalse(bind.findViewById(R.id.next).isEnabled());
        (typed.contains("@") ? bind.emailInput.editText : bind.phoneInput.editText).setText(typed);
        india(bind, bind.phoneInput, account);
        int sent = server.outbox().size();
        click(bind.findViewById(R.id.next));
        assertTrue(await(() -> shadowOf(bind).peekNextStartedActivityForResult() != null));
        BindingVerifyCodeActivity code = open(bind, BindingVerifyCodeActivity.class);
        code.smsCodeInput.editText.setText(code(code, account, sent));
        click(code.findViewById(R.id.next));
        assertTrue(await(code::isFinishing));
        back(code, bind);
        back(bind, parent);
    }

    /** Both password fields, then confirm; the screen closes when the server took it. */
    private void setPassword(Activity parent, String title) throws Exception {
        // title tells which flow reached the screen. The tests expect either Change password or
        // Forgot password.
        SetPwdActivity set = open(parent, SetPwdActivity.class);
        assertEquals(title, text(set, R.id.title));
        set.passwordView.editText.setText("xyz98765");
        set.confirmPasswordView.editText.setText("xyz98765");
        click(set.findViewById(R.id.confirm));
        assertTrue(await(set::isFinishing));
        back(set, parent);
    }

    /**
     * A row has a red dot when its TextView is visible with a left compound drawable. Index 0 of
     * getCompoundDrawables is the left one.
     */
    private static boolean redDot(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE && view.getCompoundDrawables()[0] != null;
    }

    @Test
    public void userCentreShowsTheAccountOpensItsRowsAndSignsOut() throws Exception {
        UserCenterActivity center = center("13800000001");
        // With no nickname set, the nickname row shows the account's phone key instead.
        assertEquals("86-13800000001", text(center, R.id.nickname));
        click(center.findViewById(R.id.editInfoL));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        click(center.findViewById(R.id.safeL));
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        click(center.findViewById(R.id.faqL));
        // The FAQ row answers with a toast.
        assertEquals("Coming soon", toast());

        // Signing out empties the token, sets the loggedIn flag to false and closes the user
        // centre. The bridge closes once it receives that result.
        click(center.findViewById(R.id.signOut));
        assertTrue(center.isFinishing());
        PreferenceStore store = PreferenceStore.getInstance(center);
        assertEquals("", store.preferences.getString(store.tokenKey, null));
        assertFalse(store.preferences.getBoolean(store.loggedInKey, true));
        back(center, bridge);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void profileEditsAreSentAndShown() throws Exception {
        UserCenterActivity center = center("13800000002");
        click(center.findViewById(R.id.editInfoL));
        UserInfoActivity profile = open(center, UserInfoActivity.class);
        assertEquals("None", text(profile, R.id.gender));

        click(profile.findViewById(R.id.nicknameL));
        EditNicknameActivity edit = open(profile, EditNicknameActivity.class);
        // A nickname of only spaces is refused like an empty one, and the screen stays open.
        edit.nicknameInput.setText("  ");
        click(edit.findViewById(R.id.save));
        assertEquals("Nickname cannot be empty", toast());
        edit.nicknameInput.setText("Amy");
        click(edit.findViewById(R.id.save));
        assertTrue(await(edit::isFinishing));
        back(edit, profile);
        assertEquals("Amy", text(profile, R.id.nickname));

        click(profile.findViewById(R.id.genderL));
        // Item 1 of the gender list shows as Female, and the server stores it as gender 2, as the
        // final checks confirm.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(await(() -> "Female".equals(text(profile, R.id.gender))));

        // The presenter's selected date is set directly, and the dialog's positive button confirms
        // it. Month 5 shows as 05, so the month is one-based here.
        profile.presenter.selectedYear = 1990;
        profile.presenter.selectedMonth = 5;
        profile.presenter.selectedDay = 17;
        click(profile.findViewById(R.id.birthdayL));
        ((BirthdayDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "1990-05-17".equals(text(profile, R.id.birthday))));

        click(profile.findViewById(R.id.regionL));
        CountrySelectActivity region = open(profile, CountrySelectActivity.class);
        // Opened for the region, the picker does not show dialling codes, and the country name
        // picked becomes the saved region.
        assertFalse(region.adapter.showCodes);
        ((EditText) region.findViewById(R.id.search_view)).setText("ind");
        ((ExpandableListView) region.findViewById(R.id.countryListView)).performItemClick(null, 1, 0);
        back(region, profile);
        assertTrue(await(() -> "India".equals(text(profile, R.id.region))));

        click(profile.findViewById(R.id.back));
        back(profile, center);
        assertEquals("Amy", text(center, R.id.nickname));
        // what the server now holds
        UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(await(() -> again.presenter.accountData != null));
        assertEquals("Amy", again.presenter.accountData.nickname);
        // Female, picked as item 1, is held by the server as 2.
        assertEquals(2, again.presenter.accountData.gender);
        assertEquals("1990-05-17", again.presenter.accountData.birthday);
        assertEquals("India", again.presenter.accountData.country);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureIsCroppedSquareUploadedAndShown() throws Exception {
        // Granting the three permissions up front keeps the upload screen from asking, so the
        // album button acts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserCenterActivity center = center("13800000003");
        click(center.findViewById(R.id.portrait));
        UploadPortraitActivity upload = open(center, UploadPortraitActivity.class);
        click(upload.findViewById(R.id.album));
        // the gallery answers with a content Uri of a 600x400 picture
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A 600 by 400 blue PNG is served for the content Uri through the shadow resolver, so the
        // crop screen reads real pixels. Native graphics mode lets compress and decode produce
        // them.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        CropImageActivity crop = open(upload, CropImageActivity.class);
        assertEquals(uri, crop.getIntent().getData());
        // The crop screen gets the picked Uri as its data and the upload screen's croppedFile as
        // EXTRA_OUTPUT, which is where its result is written.
        assertEquals(Uri.fromFile(upload.croppedFile), crop.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        click(crop.findViewById(R.id.save));
        back(crop, upload);
        assertTrue(await(upload::isFinishing));
        back(upload, center);
        // The toast comes from the user centre once the upload screen's result reaches it.
        assertEquals("Picture changed", toast());
        String avatar = center.presenter.accountData.avatar;
        assertTrue(avatar.startsWith(server.baseUrl() + "/avatar/"));
        UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(await(() -> again.presenter.accountData != null));
        assertEquals(avatar, again.presenter.accountData.avatar);
        // The stored picture is fetched over HTTP from the avatar URL. A 400 by 400 size shows the
        // crop made a square as large as the input's shorter 400-pixel side.
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes();
        Bitmap shown = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());
    }

    @Test
    public void cameraShotIsCroppedAfterTheScreenWasRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserCenterActivity center = center("13800000008");
        click(center.findViewById(R.id.portrait));
        // The upload intent is reused to build the screen by hand, keeping its ActivityController
        // so the lifecycle can be driven step by step.
        Intent start = shadowOf(center).getNextStartedActivityForResult().intent;
        ActivityController<UploadPortraitActivity> screen = Robolectric.buildActivity(UploadPortraitActivity.class, start).setup();
        click(screen.get().findViewById(R.id.takePhoto));
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // the process is killed while the camera app runs; the screen comes back from its state
        Bundle state = new Bundle();
        // Pausing, stopping, saving state and destroying mimic the process dying while the camera
        // runs. The new instance is set up from that Bundle.
        screen.pause().stop().saveInstanceState(state).destroy();
        UploadPortraitActivity again = Robolectric.buildActivity(UploadPortraitActivity.class, start).setup(state).get();
        // The camera returns no data, so the recreated screen must still know where it asked the
        // photo to be written. That is why the crop intent's data must equal the camera intent's
        // EXTRA_OUTPUT Uri.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void deniedPermissionsAreExplainedAndAskedAgain() throws Exception {
        UserCenterActivity center = center("13800000004");
        click(center.findViewById(R.id.portrait));
        UploadPortraitActivity upload = open(center, UploadPortraitActivity.class);
        // Without the permissions granted, the upload screen asks for them on opening, under
        // request code 1003.
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(1003, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for each of the three permissions. The screen
        // then explains in an AuthorizationDialog, and its positive button makes a new request,
        // seen as a different PermissionsRequest object.
        upload.onRequestPermissionsResult(1003, asked.requestedPermissions, new int[] {-1, -1, -1});
        AuthorizationDialog dialog = (AuthorizationDialog) ShadowDialog.getLatestDialog();
        assertEquals("The camera and storage permissions are needed to change your picture", dialog.message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> shadowOf(upload).getLastRequestedPermission() != asked));
    }

    @Test
    public void accountSecurityShowsWhatIsSetAndChangesPhoneAndEmail() throws Exception {
        UserCenterActivity center = center("13800000005");
        click(center.findViewById(R.id.safeL));
        AccountSecurityActivity security = open(center, AccountSecurityActivity.class);
        // An account signed in by SMS has no password and no e-mail, so both rows show a red dot
        // once the security data has loaded.
        assertTrue(await(() -> redDot(security, R.id.pwd)));
        assertEquals("86-13800000005", text(security, R.id.phone));
        assertTrue(redDot(security, R.id.email));

        click(security.findViewById(R.id.emailL));
        // peek leaves the intent queued for verify to open. Setting an e-mail hides the method
        // switch, while changing the phone allows it.
        Intent verifyIntent = shadowOf(security).peekNextStartedActivityForResult().intent;
        assertEquals("Set e-mail", verifyIntent.getStringExtra("title"));
        assertFalse(verifyIntent.getBooleanExtra("showSwitch", true));
        // Both changes are verified with the current phone before the new value is bound.
        verify(security, "13800000005", "86-13800000005");
        bind(security, "amy@mail.example.co.uk", "amy@mail.example.co.uk");
        assertEquals("amy@mail.example.co.uk", text(security, R.id.email));
        assertFalse(redDot(security, R.id.email));

        click(security.findViewById(R.id.phoneL));
        verifyIntent = shadowOf(security).peekNextStartedActivityForResult().intent;
        assertEquals("Change phone", verifyIntent.getStringExtra("title"));
        assertTrue(verifyIntent.getBooleanExtra("showSwitch", false));
        verify(security, "13800000005", "86-13800000005");
        // Binding an Indian number goes through the country picker inside bind, and the phone row
        // then shows the 91- key.
        bind(security, "9876543210", "91-9876543210");
        assertEquals("91-9876543210", text(security, R.id.phone));

        click(security.findViewById(R.id.back));
        back(security, center);
        // Since the nickname row falls back to the phone, the new phone shows there after
        // returning.
        assertEquals("91-9876543210", text(center, R.id.nickname));
    }

    @Test
    public void passwordIsSetWhenThereIsNone() throws Exception {
        UserCenterActivity center = center("13800000006");
        click(center.findViewById(R.id.safeL));
        AccountSecurityActivity security = open(center, AccountSecurityActivity.class);
        assertTrue(await(() -> redDot(security, R.id.pwd)));
        click(security.findViewById(R.id.pwdL));
        verify(security, "13800000006", "86-13800000006");
        // Even a first password is set under the Change password title. The pwd red dot then goes
        // away, and a freshly built security screen loads hasPassword as true from the server.
        setPassword(security, "Change password");
        assertEquals(View.GONE, security.findViewById(R.id.pwd).getVisibility());
        AccountSecurityActivity again = Robolectric.buildActivity(AccountSecurityActivity.class,
                new Intent().putExtra("params", center.presenter.accountData)).setup().get();
        assertTrue(await(() -> again.presenter.hasPassword));
    }

    @Test
    public void passwordIsChangedWithTheOldOneOrByCode() throws Exception {
        // The account is registered first so that it has the password abc12345, which the
        // old-password route checks.
        register(server, "86-13800000007", 3);
        UserCenterActivity center = center("13800000007");
        click(center.findViewById(R.id.safeL));
        AccountSecurityActivity security = open(center, AccountSecurityActivity.class);
        assertTrue(await(() -> security.presenter.hasPassword));

        click(security.findViewById(R.id.pwdL));
        SelectChangeMethodActivity method = open(security, SelectChangeMethodActivity.class);
        // The password route checks the old password before opening the set screen. The code route
        // reaches the same screen after a code, titled Forgot password.
        click(method.findViewById(R.id.pwdWay));
        VerifyPwdActivity old = open(method, VerifyPwdActivity.class);
        assertFalse(old.findViewById(R.id.next).isEnabled());
        old.passwordView.editText.setText("abc12345");
        click(old.findViewById(R.id.next));
        assertTrue(await(() -> shadowOf(old).peekNextStartedActivityForResult() != null));
        setPassword(old, "Change password");
        back(old, method);
        back(method, security);

        click(security.findViewById(R.id.pwdL));
        SelectChangeMethodActivity byCode = open(security, SelectChangeMethodActivity.class);
        click(byCode.findViewById(R.id.codeWay));
        verify(byCode, "13800000007", "86-13800000007");
        setPassword(byCode, "Forgot password");
        back(byCode, security);
        assertFalse(security.isFinishing());
    }

    @Test
    public void forgotPasswordFromLoginGivesTheAccountBack() throws Exception {
        // A phone account under 91 lets the test see the login screen refilled with that country
        // code and number after the reset.
        register(server, "91-9876543210", 3);
        bridge = Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", "sdkLogin")).setup().get();
        LoginActivity login = open(bridge, LoginActivity.class);
        click(login.findViewById(R.id.loginPhoneSwitch));
        click(login.findViewById(R.id.resetPwd));
        SelectResetMethodActivity method = open(login, SelectResetMethodActivity.class);
        click(method.findViewById(R.id.phoneWayL));
        verify(method, "9876543210", "91-9876543210");
        setPassword(method, "Forgot password");
        assertTrue(method.isFinishing());
        back(method, login);
        // After the reset, the login screen shows the password form with +91 and the number
        // already filled in, so only the new password is typed.
        assertEquals(View.VISIBLE, login.passwordInput.getVisibility());
        assertEquals("+91", login.phoneInput.ccView.getText().toString());
        assertEquals("9876543210", login.phoneInput.getText());
        login.passwordInput.editText.setText("xyz98765");
        click(login.findViewById(R.id.login));
        assertTrue(await(login::isFinishing));
        // A successful sign-in ends the login screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void verifyAccountRefusesABadEmailAndAnUnknownAccount() throws Exception {
        // Built directly with type 2 for e-mail, a title and scene RESET_PASSWORD. A malformed
        // address is refused with a toast. Unknown addresses on a simple domain and on a
        // multi-level domain are both refused, and no next screen starts.
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, new Intent()
                .putExtra("type", 2).putExtra("title", "Change password").putExtra("scene", "RESET_PASSWORD")).setup().get();
        verify.emailInput.editText.setText("amy@example");
        click(verify.findViewById(R.id.next));
        assertEquals("Invalid e-mail address", toast());
        ShadowToast.reset();
        verify.emailInput.editText.setText("nobody@example.com");
        click(verify.findViewById(R.id.next));
        assertEquals("This account does not exist", toast());
        ShadowToast.reset();
        verify.emailInput.editText.setText("nobody@mail.example.co.uk");
        click(verify.findViewById(R.id.next));
        assertEquals("This account does not exist", toast());
        assertNull(shadowOf(verify).getNextStartedActivityForResult());
    }

    @Test
    public void verifyNoteMasksTheAccountAndSwitchesMethod() {
        // For a phone, +86, then 138, then the last two digits 00 stay visible. For an e-mail, how
        // much of the local part shows depends on its length: abcde keeps abc and ab keeps only a.
        assertEquals("+86 138***00", text(note(3, "86-13800000000", true), R.id.account));
        assertEquals("abc***@x.com", text(note(2, "abcde@x.com", true), R.id.account));
        assertEquals("a***@x.com", text(note(2, "ab@x.com", false), R.id.account));
        // showSwitch false hides the switch button.
        assertEquals(View.GONE, note(2, "ab@x.com", false).findViewById(R.id.switchBtn).getVisibility());

        VerifyAccountNoteActivity note = note(3, "86-13800000000", true);
        click(note.findViewById(R.id.switchBtn));
        // Switching ends the note with result code 1101 and type 2 in its result, handing the
        // choice of e-mail back to the caller.
        assertEquals(1101, shadowOf(note).getResultCode());
        assertEquals(2, shadowOf(note).getResultIntent().getIntExtra("type", 0));
        // A fresh note is needed because the previous one has already set its result.
        note = note(3, "86-13800000000", true);
        click(note.findViewById(R.id.back));
        assertTrue(note.isFinishing());
    }

    private static VerifyAccountNoteActivity note(int type, String account, boolean showSwitch) {
        return Robolectric.buildActivity(VerifyAccountNoteActivity.class, new Intent().putExtra("type", type)
                .putExtra("account", account).putExtra("showSwitch", showSwitch)).setup().get();
    }

    @Test
    public void verifyCodeErrorsShowTheMessageAndEndTheLoading() throws Exception {
        VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, new Intent().putExtra("type", 2)
                .putExtra("account", "nobody@example.com").putExtra("scene", "RESET_PASSWORD")).setup().get();
        // The code screen asks for a code as soon as it opens. For an unknown account, it toasts
        // the server's message and closes its loading dialog.
        assertEquals("account does not exist", toast());
        assertFalse(code.loadingDialog.isShowing());
    }

    @Test
    public void newPasswordMustMatchAndFollowTheRule() throws Exception {
        // A Register.Data holding only an e-mail is enough as params for the screen's local checks
        // to run.
        Register.Data verified = new Register.Data();
        verified.email = "amy@example.com";
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("params", verified)).setup().get();
        set.passwordView.editText.setText("abc1234");
        set.confirmPasswordView.editText.setText("abc1234");
        assertFalse(set.findViewById(R.id.confirm).isEnabled());
        set.passwordView.editText.setText("abc12345");
        set.confirmPasswordView.editText.setText("abc12346");
        click(set.findViewById(R.id.confirm));
        assertEquals("The passwords do not match", toast());
        // Each value breaks the rule in one way: only digits, only letters, an underscore, or 17
        // characters, one over the maximum of 16.
        for (String bad : new String[] {"12345678", "abcdefgh", "abc_1234", "abcdefgh123456789"}) {
            ShadowToast.reset();
            set.passwordView.editText.setText(bad);
            set.confirmPasswordView.editText.setText(bad);
            click(set.findViewById(R.id.confirm));
            // bad is the assertion message, so a failure names the password that got through.
            assertEquals(bad, "8 to 16 letters and digits, with both", toast());
        }
        assertFalse(set.isFinishing());
    }
}
