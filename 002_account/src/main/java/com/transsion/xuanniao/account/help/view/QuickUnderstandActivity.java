/*
 * Presents an introduction screen with feature and safety text, a "see more" link to the privacy
 * center, and an entry button. The button appears only when the read flag in ClientPrefs is not
 * yet set and the "is_oobe" extra is false. The read flag is saved on every creation. Pressing the
 * button opens the user center when the user is logged in; otherwise it returns RESULT_OK, which
 * HelpCenterActivity takes as its cue to close. The button's visibility is kept across recreation
 * through the saved instance state.
 */
package com.transsion.xuanniao.account.help.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.widget.XNLinkMovementMethod;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class QuickUnderstandActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_quick_understand);
        initActionBar();
        init();
        // The "source" extra identifies the caller for the event; HelpCenterActivity passes "HC".
        AthenaImpl.getInstance(this).pidIntroduceShow(getIntent().getStringExtra("source"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The placeholder height is recomputed on every resume, not only once at creation.
        adapterBottom();
    }

    private void adapterBottom() {

        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        // The bottom placeholder takes its height from bottomMargin() in the base activity.
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);

    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_quick_understand));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("StringFormatInvalid")
    private void init() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.xn_quick_understand_app));

        // The entry button is only offered on the first visit and never during OOBE
        ClientPrefs prefs = ClientPrefs.get(this);
        boolean showEnter = !prefs.getReadQuick();
        if (getIntent().getBooleanExtra("is_oobe", false)) {
            showEnter = false;
        }
        if (showEnter) {
            findViewById(R.id.login).setVisibility(View.VISIBLE);
        }

        // The flag is set right after it is checked, so any later creation, including a recreation
        // of this screen, finds it set and keeps the button hidden.
        prefs.setReadQuick(true);
        prefs.save();
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(QuickUnderstandActivity.this).introduceEntranceCl();
                if (ClientPrefs.get(QuickUnderstandActivity.this).getIsLoggedIn()) {
                    Intent intent = new Intent(QuickUnderstandActivity.this, UserCenterActivity.class);
                    // CLEAR_TOP brings an existing user center in the task to the front and
                    // removes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // When the user is not logged in, RESULT_OK tells the caller to continue;
                    // HelpCenterActivity then finishes itself.
                    setResult(RESULT_OK);
                }
                // The screen closes in both branches.
                finish();
            }
        });

        TextView updateDetail = findViewById(R.id.updateDetail);
        // The first paragraph is built by getRS from a format string and
        // CloudConfigRes.support(this); the three paragraphs are separated by blank lines.
        updateDetail.setText(getRS(R.string.xn_update_detail_1,CloudConfigRes.support(this)) + "\n\n"
                + getString(R.string.xn_update_detail_2) + "\n\n" +
                getString(R.string.xn_update_detail_3));
        TextView safeDetail = findViewById(R.id.safeDetail);
        String detail = getString(R.string.xn_safe_detail);
        String more = getString(R.string.xn_see_more);
        // The link span covers only the "see more" text and ends before the trailing space. For
        // example, with a 40-character detail and an 8-character link, the span runs from 40 to
        // 48, and character 48 is the space.
        SpannableString ss = new SpannableString(detail + more + " ");
        ss.setSpan(new ForegroundColorSpan(getColor(R.color.os_platform_basic_color_selector)), detail.length()
                ,
                detail.length() + more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(QuickUnderstandActivity.this, PrivacyCenterActivity.class);
                startActivity(intent);
            }
        }, detail.length(), detail.length() + more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without a movement method, taps would not reach the ClickableSpan that opens the privacy
        // center.
        safeDetail.setMovementMethod(XNLinkMovementMethod.getInstance());

        safeDetail.setText(ss);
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
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because init() runs again on recreation, finds the read flag already set and hides
        // the button; restoring this value shows it again.
        outState.putInt("showBtn", findViewById(R.id.login).getVisibility());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applies the visibility constant saved above, overriding what init() just set.
        findViewById(R.id.login).setVisibility(savedInstanceState.getInt("showBtn"));
    }
}
