/*
 * Shows the account's bound phone number, or an empty state when none is bound, and opens the
 * binding screen to add or change it. The account id and phone come from intent extras. A
 * successful bind replaces the phone, writes it into the stored account info and redraws the
 * screen. When the user leaves by back or the home button, the new phone goes back to the caller
 * with RESULT_OK, but only if a bind succeeded during this visit.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManagePhoneActivity extends BaseActivity {
    /**
     * Request code for the binding screen, matched in onActivityResult.
     */
    private int reqBinding = 1001;

    private String accountId;
    private String phone;
    /**
     * Set once a bind succeeds; saveModify sets a result only when this is true.
     */
    private boolean isModify = false;
    private BidiFormatter bidiFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_phone);
        accountId = getIntent().getStringExtra("accountId");
        initActionBar();
        phone = getIntent().getStringExtra("phone");
        init(phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapterBottom();
    }

    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = placeholder.getLayoutParams();
        lp.height = bottomMargin();
        placeholder.setLayoutParams(lp);
    }

    private void initActionBar(){
        getActionBar().setTitle(getString(R.string.xn_phone_num));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The result must be set before finish, or the caller would not receive the new
                // phone.
                saveModify();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @SuppressLint("StringFormatInvalid")
    private void init(String phone){
        // An empty or null phone shows the logo, unbound tips and bind button, otherwise the bound
        // title, number, tips and change button; both sets are toggled on each call, so init can
        // run again after a bind.
        int emptyViewVisible = TextUtils.isEmpty(phone)?View.VISIBLE:View.GONE;
        int containerVisible = TextUtils.isEmpty(phone)?View.GONE:View.VISIBLE;
        findViewById(R.id.emptyLogo).setVisibility(emptyViewVisible);
        findViewById(R.id.unboundTips).setVisibility(emptyViewVisible);
        findViewById(R.id.bindBtn).setVisibility(emptyViewVisible);
        findViewById(R.id.bindBtn).setOnClickListener(new ManageClick());
        TextView bindedTips = findViewById(R.id.title);
        bidiFormatter = BidiFormatter.getInstance();
        bindedTips.setText(getRS(R.string.xn_bound, " "));
        bindedTips.setVisibility(containerVisible);
        TextView phoneTips = findViewById(R.id.phone);
        phoneTips.setVisibility(containerVisible);
        // Wrapped as left-to-right so the formatted number keeps its digit order inside
        // right-to-left text.
        phoneTips.setText(bidiFormatter.unicodeWrap(FormatUtil.phone(phone),TextDirectionHeuristics.LTR));
        findViewById(R.id.tips).setVisibility(containerVisible);
        findViewById(R.id.changeBtn).setVisibility(containerVisible);
        findViewById(R.id.changeBtn).setOnClickListener(new ManageClick());
        TextView tips = findViewById(R.id.unboundTips);
        tips.setText(getRS(R.string.xn_unbind_tips,getString(R.string.xn_phone_middle)));
        tips = findViewById(R.id.tips);
        tips.setText(getRS(R.string.xn_bind_tips,getString(R.string.xn_phone_middle)));
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so the result is in place before the
        // screen closes.
        saveModify();
        super.onBackPressed();
    }

    private void saveModify(){
        if(isModify){
            Intent data = new Intent();
            data.putExtra("phone",phone);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled bind or missing data leaves the phone, stored account and screen unchanged.
        if(requestCode == reqBinding && resultCode ==  RESULT_OK && data != null){
            isModify = true;
            phone = data.getStringExtra("phone");
            AccountRes accountRes = TeeManager.instance().getAccountInfo(this);
            accountRes.phone = phone;
            TeeManager.instance().saveAccountInfo(this,accountRes);
            init(phone);
        }
    }

    class ManageClick extends CustomClickListener{
        @Override
        public void onSingleClick(View v) {
            int id  = v.getId();
            if(id == R.id.bindBtn || id == R.id.changeBtn){
                // Reports the start of a bind with 1 when a phone is already bound and 0
                // otherwise; both buttons open the same binding screen.
                AthenaImpl.getInstance(ManagePhoneActivity.this).bindStart("phone", TextUtils.isEmpty(phone) ? 0 : 1);
                Intent intent = new Intent(ManagePhoneActivity.this,BindingPhoneActivity.class);
                intent.putExtra("accountId",accountId);
                startActivityForResult(intent,reqBinding);
            }
        }
    }
}
