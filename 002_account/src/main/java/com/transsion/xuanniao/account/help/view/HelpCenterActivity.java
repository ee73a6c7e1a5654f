/*
 * Shows a help screen with two entries: one opens the quick-understand introduction, the other
 * fetches policy data through the presenter and opens the FAQ page in a web view. The "is_oobe"
 * extra read at creation is passed on to the introduction screen. When that screen returns
 * RESULT_OK, this activity closes as well. The presenter is attached in onCreate, before any click
 * can reach it, and detached in onDestroy; it reports back through getPolicySuccess.
 */
package com.transsion.xuanniao.account.help.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.help.presenter.HelpCenterPresenter;
import com.transsion.xuanniao.account.help.presenter.IHelpCenterView;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import tech.palm.lib.athena.AthenaImpl;

public class HelpCenterActivity extends BaseActivity implements IHelpCenterView {

    private HelpCenterPresenter presenter;
    private boolean isOOBE = false;
    /**
     * Request code for the introduction screen. It is never assigned, so it holds the int default
     * of 0, and onActivityResult matches against that same value.
     */
    private int reqQuickUnderstand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_help_center);
        // A launch without the extra passes false on to the introduction screen.
        isOOBE = getIntent().getBooleanExtra("is_oobe", false);
        presenter = new HelpCenterPresenter();
        // The view is attached before the click listeners are set, because the FAQ click calls
        // into the presenter.
        presenter.attachView(this);
        initActionBar();
        init();
        AthenaImpl.getInstance(this).helpCenterShow();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_help_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        HelpClick click = new HelpClick();
        findViewById(R.id.faqL).setOnClickListener(click);
        findViewById(R.id.quickUnderstandL).setOnClickListener(click);
        TextView quickUnderstand = findViewById(R.id.quickUnderstand);
        quickUnderstand.setText(getString(R.string.xn_quick_understand_app));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's link to this activity once the screen is gone.
        presenter.detachView();
    }

    @Override
    public void getPolicySuccess(PolicyRes result) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", R.string.xn_faq);
        intent.putExtra("isFAQ", true);
        intent.putExtra("url", result.faqUrl);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Shared by both entries; it picks the action by the id of the clicked view.
     */
    class HelpClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.quickUnderstandL) {
                Intent intent = new Intent(HelpCenterActivity.this, QuickUnderstandActivity.class);
                intent.putExtra("is_oobe", isOOBE);
                intent.putExtra("source", "HC");
                startActivityForResult(intent, reqQuickUnderstand);
            } else if (v.getId() == R.id.faqL) {
                AthenaImpl.getInstance(HelpCenterActivity.this.getContext()).hcNormalQuesCl();
                // Being offline only records an event here; it does not stop the policy request
                // below.
                if (!NetUtils.instance().isNetworkConnected(HelpCenterActivity.this.getContext())) {
                    AthenaImpl.getInstance(HelpCenterActivity.this.getContext()).hcNetworkInvalidShow();
                }
                presenter.getPolicy();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the call still reaches the superclass so other items
        // keep their default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The quick-understand screen reports RESULT_OK when the user chose to go on to login
        if (requestCode == reqQuickUnderstand && resultCode == RESULT_OK) {
            finish();
        }
    }
}
