/*
 * Shows the current emergency contact, or an empty state with a bind button when no contact came
 * in the "emergency" extra. Either button opens the binding screen with the current contact, and a
 * returned contact replaces it, redraws the views and marks the screen modified. On back or up
 * navigation a modified contact is handed to the caller as the result. The contact and the
 * modified flag survive recreation through the saved instance state.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

public class ManageEmergencyContactActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult for results from the binding screen.
     */
    private int reqBind = 1001;
    private EmergencyListRes.Emergency emergency;
    /**
     * Set once the binding screen returns a contact; saveModify sets a result only when this is
     * true.
     */
    private boolean isModify = false;
    /**
     * Obtained only when a phone row is shown.
     */
    private BidiFormatter bidiFormatter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_emergency_contact);
        Serializable serializable = getIntent().getSerializableExtra("emergency");
        if (serializable instanceof EmergencyListRes.Emergency) {
            emergency = (EmergencyListRes.Emergency) serializable;
        }
        initActionBar();
        init(emergency);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapterBottom();
    }

    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        //noinspection SuspiciousNameCombination
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_emergency_contact));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The result has to be set before finish() for the caller to receive it.
                saveModify();
                finish();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between two groups: the contact views (name, attention, add label, change button)
     * and the empty-state views (tips, logo, bind button). The phone and email rows are hidden one
     * by one when their value is empty. Listeners are set again on every call, since this runs
     * again after each binding result and after restore.
     */
    private void init(EmergencyListRes.Emergency emergency) {
        int emergencyVisible = View.GONE;
        int emptyVisible = View.VISIBLE;
        TextView name = findViewById(R.id.name);
        if (emergency != null) {
            emptyVisible = View.GONE;
            emergencyVisible = View.VISIBLE;
            if (!TextUtils.isEmpty(emergency.phone)) {
                bidiFormatter = BidiFormatter.getInstance();
                findViewById(R.id.phoneL).setVisibility(View.VISIBLE);
                TextView phone = findViewById(R.id.phone);
                // The phone is wrapped with LTR direction, so the number formatted by
                // FormatUtil.phone keeps its order inside right-to-left layouts.
                phone.setText(bidiFormatter.unicodeWrap(FormatUtil.phone(emergency.phone), TextDirectionHeuristics.LTR));
            } else {
                findViewById(R.id.phoneL).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(emergency.email)) {
                findViewById(R.id.emailL).setVisibility(View.VISIBLE);
                TextView email = findViewById(R.id.email);
                email.setText(emergency.email);
            }else {
                findViewById(R.id.emailL).setVisibility(View.GONE);
            }
            name.setText(emergency.userName);
        }
        findViewById(R.id.nameL).setVisibility(emergencyVisible);
        findViewById(R.id.attentionL).setVisibility(emergencyVisible);
        findViewById(R.id.addLabel).setVisibility(emergencyVisible);
        findViewById(R.id.changeBtn).setVisibility(emergencyVisible);
        findViewById(R.id.changeBtn).setOnClickListener(new EmergencyClick());
        findViewById(R.id.unboundTips).setVisibility(emptyVisible);
        findViewById(R.id.emptyLogo).setVisibility(emptyVisible);
        findViewById(R.id.bindBtn).setVisibility(emptyVisible);
        findViewById(R.id.bindBtn).setOnClickListener(new EmergencyClick());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as up navigation on the binding screen, leave the
        // contact and the flag unchanged.
        if (requestCode == reqBind && resultCode == RESULT_OK) {
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("emergency");
                if (serializable instanceof EmergencyListRes.Emergency) {
                    isModify = true;
                    emergency = (EmergencyListRes.Emergency) serializable;
                    init(emergency);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity.
        saveModify();
        super.onBackPressed();
    }

    private void saveModify() {
        if (isModify) {
            Intent intent = new Intent();
            intent.putExtra("emergency", emergency);
            setResult(RESULT_OK, intent);
        }
    }

    class EmergencyClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            // Both buttons open the same screen. Without a contact the binding screen adds one;
            // with a contact it updates that contact by id.
            if (v.getId() == R.id.changeBtn || v.getId() == R.id.bindBtn) {
                Intent intent = new Intent(ManageEmergencyContactActivity.this, BindingEmergencyContactActivity.class);
                if (emergency != null) {
                    intent.putExtra("emergency",emergency);
                }
                startActivityForResult(intent, reqBind);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The contact is stored only when present, so containsKey in onRestoreInstanceState tells
        // whether one existed.
        if (emergency != null) {
            outState.putSerializable("emergency", emergency);
        }
        outState.putBoolean("isModify", isModify);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The layout is redrawn only when a contact was saved; otherwise the empty state from
        // onCreate stays.
        isModify = savedInstanceState.getBoolean("isModify");
        if (savedInstanceState.containsKey("emergency")) {
            emergency = (EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency");
            init(emergency);
        }
    }
}
