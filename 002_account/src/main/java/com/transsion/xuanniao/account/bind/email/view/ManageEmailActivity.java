/*
 * Shows whether the account has an email bound. An empty email extra shows an empty logo, unbound
 * tips and a bind button. Otherwise it shows the bound address, tips and a change button. Either
 * button opens BindingEmailActivity for a result, passing the account id. An OK result stores the
 * new email in the TeeManager account info, redraws the screen and sets a modified flag. On back
 * or up, that flag decides whether the new email is returned to the caller as RESULT_OK.
 */
package com.transsion.xuanniao.account.bind.email.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManageEmailActivity extends BaseActivity {
    private String accountId;
    /**
     * Request code for BindingEmailActivity; onActivityResult only acts on results carrying this
     * same value.
     */
    private int reqBinding = 1001;
    private String email;
    /**
     * Becomes true only after a successful binding result, and stays true for the rest of this
     * activity's life.
     */
    private boolean isModify = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_email);
        accountId = getIntent().getStringExtra("accountId");
        initActionBar();
        email = getIntent().getStringExtra("email");
        init(email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The placeholder height is recomputed from bottomMargin() on every resume, not only on
        // the first layout.
        adapterBottom();
    }

    private void adapterBottom(){
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // setResult has to happen before finish(), otherwise the caller would not receive
                // the new email.
                saveModify();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StringFormatInvalid")
    private void init(String email) {
        // The two visibilities are always opposite, so exactly one group is shown: an empty email
        // gives the empty group VISIBLE and the change group GONE.
        int emptyVisible = TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE;
        int changVisible = TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE;
        findViewById(R.id.emptyLogo).setVisibility(emptyVisible);
        findViewById(R.id.unboundTips).setVisibility(emptyVisible);
        findViewById(R.id.bindBtn).setVisibility(emptyVisible);
        findViewById(R.id.bindBtn).setOnClickListener(new ManageClick());

        TextView v =  findViewById(R.id.title);
        // The bound title is formatted even when email is empty; it is simply hidden in that case.
        v.setText(getRS(R.string.xn_bound,email));
        v.setVisibility(changVisible);

        findViewById(R.id.tips).setVisibility(changVisible);
        findViewById(R.id.changeBtn).setVisibility(changVisible);
        findViewById(R.id.changeBtn).setOnClickListener(new ManageClick());

        v = findViewById(R.id.unboundTips);
        v.setText(getRS(R.string.xn_unbind_tips, getString(R.string.xn_email_middle)));
        v = findViewById(R.id.tips);
        v.setText(getRS(R.string.xn_bind_tips, getString(R.string.xn_email_middle)));
    }

    @Override
    public void onBackPressed() {
        // Like the up arrow, the result is set before super.onBackPressed() finishes the activity.
        saveModify();
        super.onBackPressed();
    }

    private void saveModify(){
        if(isModify){
            Intent intent = new Intent();
            intent.putExtra("email" ,email);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and null data leave the screen and the flag
        // unchanged.
        if (requestCode == reqBinding && resultCode == RESULT_OK && data != null) {
            isModify = true;
            email = data.getStringExtra("email");
            // The stored account info is read, its email replaced and saved back, so the persisted
            // copy matches what is shown.
            AccountRes info = TeeManager.instance().getAccountInfo(this);
            info.email = email;
            TeeManager.instance().saveAccountInfo(this, info);
            init(email);
        }
    }

    class ManageClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.bindBtn || v.getId() == R.id.changeBtn) {
                // Logs the bind start with 0 when no email is bound yet, and 1 when an existing
                // one is being changed.
                AthenaImpl.getInstance(ManageEmailActivity.this).bindStart("email", TextUtils.isEmpty(email)?0:1);
                Intent intent = new Intent(ManageEmailActivity.this, BindingEmailActivity.class);
                intent.putExtra("accountId", accountId);
                startActivityForResult(intent, reqBinding);
            }
        }
    }
}
