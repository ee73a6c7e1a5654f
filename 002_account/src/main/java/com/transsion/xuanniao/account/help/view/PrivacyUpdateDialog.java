/*
 * Builds and shows a dialog asking the user to accept a revised privacy policy and user agreement.
 * show() builds the PromptDialog once and fills its two text views with clickable spans; later
 * calls only show it again if it is hidden. Accept records consent through
 * CloudConfigRes.privacyAgree, and refuse hands control to the PrivacyUpdate callback given to the
 * constructor. Each link opens a bundled URL for the device language or, when there is none, calls
 * getPolicy. getPolicy fetches policy data behind the host activity's wait dialog and opens the
 * web view for the document named by the tag.
 */
package com.transsion.xuanniao.account.help.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.comm.widget.XNLinkMovementMethod;
import com.transsion.xuanniao.account.model.IAboutMode;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;
import com.transsion.xuanniao.account.model.impl.AboutMode;

import tech.palm.lib.athena.AthenaImpl;

public class PrivacyUpdateDialog {

    /**
     * Created lazily on the first show() call and reused after that.
     */
    private PromptDialog promptDialog;
    private BaseActivity activity;
    /**
     * These tags travel through NetCallBack. onSuccess compares only against TAG_USAGE, so
     * TAG_POLICY, or any other tag, opens the privacy policy.
     */
    public final String TAG_USAGE = "usage";
    public final String TAG_POLICY = "Policy";
    /**
     * May be null; in that case refusing only records the event.
     */
    private PrivacyUpdate privacyUpdate;

    public PrivacyUpdateDialog(BaseActivity activity, PrivacyUpdate privacyUpdate) {
        this.activity = activity;
        this.privacyUpdate = privacyUpdate;
    }

    public void show() {
        // The exposure event is sent on every call, including when an existing dialog is shown
        // again.
        AthenaImpl.getInstance(activity).agreementUpShow(CloudConfigRes.privacyVersion(activity));
        if (promptDialog == null) {
            // Touching outside is disabled, so the user answers through one of the two buttons.
            promptDialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_privacy_update_dialog)
                    .setTitle(activity.getString(R.string.xn_privacy_update_title))
                    .setPositiveButton(activity.getString(R.string.xn_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both button events carry the agreement and privacy versions read
                            // from ClientPrefs at the moment of the click.
                            AthenaImpl.getInstance(activity).agreementUpBtCl("accept",
                                    ClientPrefs.get(activity).getUserAgreementVersion(),
                                    ClientPrefs.get(activity).getPrivacyVersion());
                            CloudConfigRes.privacyAgree(activity);
                        }
                    }).setNegativeButton(activity.getString(R.string.xn_refuse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(activity).agreementUpBtCl("deny",
                                    ClientPrefs.get(activity).getUserAgreementVersion(),
                                    ClientPrefs.get(activity).getPrivacyVersion());
                            if (privacyUpdate != null) {
                                privacyUpdate.onRefuse();
                            }
                        }
                    }).setCanceledOnTouchOutside(false)
                    .show();
            // The text views and spans are set up only on the first build; later calls reuse them
            // unchanged.
            TextView updateDetail = promptDialog.findViewById(R.id.updateDetail);
            showDetail(activity, updateDetail);
            TextView tips = promptDialog.findViewById(R.id.tips);
            showTips(activity, tips);
        } else if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
    }


    /**
     * Colors and links two phrases inside the detail text by searching for the agreement and
     * policy titles, ignoring case. For example, with the English fallback, "user agreement" is
     * found in the lowercased detail and the span runs from that index to index + 14, the title's
     * length.
     */
    private void showDetail(Context context, TextView updateDetail) {
        String detail = context.getString(R.string.xn_privacy_update_detail);
        String userAgreement = context.getString(R.string.xn_user_agreement);
        String privacyPolicy = context.getString(R.string.xn_privacy_policy);
        // Fall back to English when the link texts can't be found in the translated detail
        if (!detailLanguageRight(detail, userAgreement, privacyPolicy)) {
            // All three strings are replaced together, so both titles are sure to occur in the
            // detail text searched below.
            detail = "Palm ID has revised its policy and agreement. To continue using this service, please review and agree to the update. Check Privacy Policy and User Agreement for details.";
            userAgreement = "User Agreement";
            privacyPolicy = "Privacy Policy";
        }
        SpannableString ss = new SpannableString(detail);
        // Both sides are lowercased, so a title such as "User Agreement" also matches when the
        // sentence writes it in lower case.
        int start = detail.toLowerCase().indexOf(userAgreement.toLowerCase());
        ss.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)), start
                ,
                start + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable range is the same as the color range. A tap records which link was used,
        // then opens the bundled URL or falls back to a server fetch with TAG_USAGE.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(context).agreementUpLnCl("agree");
                String agreementUrl = PrivacyAgreementMap.getAgreementUrl(LanguageUtils.getLocalLanguage(context));
                if (TextUtils.isEmpty(agreementUrl)) {
                    getPolicy(TAG_USAGE);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_user_agreement);
                    intent.putExtra("url", agreementUrl);
                    context.startActivity(intent);
                }
            }

            // Removing the underline leaves color as the only mark of the link.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, start, start + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // start is reused for the second phrase, found by the same case-insensitive search.
        start = detail.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        ss.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)), start
                ,
                start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(context).agreementUpLnCl("policy");
                String privacyUrl = PrivacyAgreementMap.getPrivacyUrl(LanguageUtils.getLocalLanguage(context));
                if (TextUtils.isEmpty(privacyUrl)) {
                    getPolicy(TAG_POLICY);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_privacy_policy);
                    intent.putExtra("url", privacyUrl);
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateDetail.setText(ss);
        // A movement method is what routes taps on the text view to the ClickableSpan handlers.
        updateDetail.setMovementMethod(XNLinkMovementMethod.getInstance());
    }

    /**
     * Returns true only when both titles occur in the detail text, ignoring case. For example, a
     * detail reading "Read the Terms" with the title "User Agreement" gives indexOf -1 and so
     * returns false.
     */
    private boolean detailLanguageRight(String detail, String userAgreement, String privacyPolicy) {
        int start = detail.toLowerCase().indexOf(userAgreement.toLowerCase());
        if (start == -1) {
            return false;
        }
        start = detail.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        if (start == -1) {
            return false;
        }
        return true;
    }

    /**
     * Appends the help link after the tips text, so the link range is simply from the tips length
     * to the end of the combined string. For example, 20 characters of tips followed by an
     * 11-character link gives a span from 20 to 31.
     */
    private void showTips(Context context, TextView tips) {
        String tipsDetail = context.getString(R.string.xn_privacy_update_tips) + "";
        String helpCenter = context.getString(R.string.xn_privacy_help);
        SpannableString ss = new SpannableString(tipsDetail + helpCenter);
        int start = tipsDetail.length();
        ss.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)), start
                ,
                start + helpCenter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(context).agreementUpLnCl("help");
                // Opens the help center with no extras, so its "is_oobe" flag reads as false.
                Intent intent = new Intent(context, HelpCenterActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, start, start + helpCenter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setText(ss);
        tips.setMovementMethod(XNLinkMovementMethod.getInstance());
    }

    /**
     * Shows the wait dialog and requests policy data for the device language. The tag goes into
     * the NetCallBack and comes back in onSuccess to choose the document.
     */
    public void getPolicy(String tag) {
        activity.showWaitDialog(activity.getString(R.string.xn_loading));
        IAboutMode aboutMode = new AboutMode();
        aboutMode.getPolicy(activity, LanguageUtils.getLocalLanguage(activity)
                , new NetCallBack<PolicyRes>(activity, tag, PolicyRes.class) {
                    @Override
                    public void onSuccess(int code, PolicyRes result, String tag) {
                        // The wait dialog is closed before the web view is launched.
                        activity.hideWaitDialog();
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        if (TAG_USAGE.equals(tag)) {
                            intent.putExtra("title", R.string.xn_user_agreement);
                            intent.putExtra("url", result.usageUrl);
                        } else {
                            intent.putExtra("title", R.string.xn_privacy_policy);
                            intent.putExtra("url", result.privacyUrl);
                        }
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onRetry() {
                        // A retry repeats the request with the same tag, which shows the wait
                        // dialog again.
                        getPolicy(tag);
                    }
                });
    }


    /**
     * Callback for the refuse button; the host activity decides what refusing means.
     */
    public interface PrivacyUpdate {
        void onRefuse();
    }
}
