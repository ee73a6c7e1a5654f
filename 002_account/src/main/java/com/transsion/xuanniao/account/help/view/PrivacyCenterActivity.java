/*
 * Shows the privacy center with two entries, the privacy policy and the user agreement, each of
 * which opens a web view. A click first looks for a bundled URL for the device language through
 * PrivacyAgreementMap and opens it directly. Only when that lookup comes back empty does it ask
 * the presenter to fetch policy data, passing a tag. The presenter hands the tag back in
 * getPolicySuccess, which uses it to choose usageUrl or privacyUrl from the response.
 */
package com.transsion.xuanniao.account.help.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.help.presenter.IPrivacyCenterView;
import com.transsion.xuanniao.account.help.presenter.PrivacyCenterPresenter;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class PrivacyCenterActivity extends BaseActivity implements IPrivacyCenterView {

    /**
     * Performs the network fetch used when no bundled URL exists, and supplies the TAG_USAGE and
     * TAG_POLICY constants that both the click handler and the callback compare against.
     */
    private PrivacyCenterPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_privacy_center);
        presenter = new PrivacyCenterPresenter();
        // Attached before initClick so that a click falling back to the server always has an
        // attached presenter.
        presenter.attachView(this);
        initActionBar();
        initClick();
        AthenaImpl.getInstance(this).privacyCenterShow();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_privacy_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initClick() {
        PrivacyCenterClick centerClick = new PrivacyCenterClick();
        findViewById(R.id.privacyPolicyL).setOnClickListener(centerClick);
        findViewById(R.id.userAgreementL).setOnClickListener(centerClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getPolicySuccess(PolicyRes policyRes, String tag) {
        Intent intent = new Intent(this, WebViewActivity.class);
        if (presenter.TAG_USAGE.equals(tag)) {
            // The title is a string resource id put in as an int extra, not as text.
            intent.putExtra("title", R.string.xn_user_agreement);
            intent.putExtra("url", policyRes.usageUrl);
        } else {
            intent.putExtra("title", R.string.xn_privacy_policy);
            intent.putExtra("url", policyRes.privacyUrl);
        }
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Handles both entries. Each one records a click event, then opens either the bundled URL or
     * the result of a server fetch.
     */
    class PrivacyCenterClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.privacyPolicyL) {
                AthenaImpl.getInstance(PrivacyCenterActivity.this.getContext()).pcPrivacyPolicyCl();
                // TextUtils.isEmpty below treats both a null and an empty lookup result as having
                // no bundled URL.
                String privacyUrl = PrivacyAgreementMap.getPrivacyUrl(LanguageUtils.getLocalLanguage(PrivacyCenterActivity.this));
                // No bundled URL for this language: ask the server for it
                if (TextUtils.isEmpty(privacyUrl)) {
                    // The tag travels with the request and comes back in getPolicySuccess to
                    // choose which URL to open.
                    presenter.getPolicy(presenter.TAG_POLICY);
                } else {
                    Intent intent = new Intent(PrivacyCenterActivity.this, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_privacy_policy);
                    intent.putExtra("url", privacyUrl);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.userAgreementL) {
                // Mirrors the privacy branch, but passes TAG_USAGE so that the callback picks
                // usageUrl.
                AthenaImpl.getInstance(PrivacyCenterActivity.this.getContext()).pcUserAgreementCl();
                String agreementUrl = PrivacyAgreementMap.getAgreementUrl(LanguageUtils.getLocalLanguage(PrivacyCenterActivity.this));
                if (TextUtils.isEmpty(agreementUrl)) {
                    presenter.getPolicy(presenter.TAG_USAGE);
                } else {
                    Intent intent = new Intent(PrivacyCenterActivity.this, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_user_agreement);
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                }
            }
        }
    }
}
