/*
 * Lets the user edit the nickname passed in the "nickname" extra and save it through the
 * presenter's account model. Save rejects a blank or whitespace-only entry with a toast. Otherwise
 * it sends a one-entry map to updateAccount with a callback that holds the presenter.
 * onSaveSuccess returns the typed nickname to the caller with RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.center.view;

import app.data.ApiResponse;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.usercenter.presenter.EditNicknameCallback;
import app.usercenter.presenter.EditNicknamePresenter;
import app.usercenter.presenter.EditNicknameView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.InputView;

import java.util.HashMap;

public class EditNicknameActivity extends BaseActivity implements EditNicknameView {

    public InputView nicknameInput;
    public EditNicknamePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_edit_nickname);
        presenter = new EditNicknamePresenter();
        // contextProvider must point here before Save, because the click handler reads the
        // nickname through it; onDestroy clears it.
        presenter.contextProvider = this;
        nicknameInput = findViewById(R.id.nickNameInput);
        nicknameInput.setText(getIntent().getStringExtra("nickname"));
        findViewById(R.id.back).setOnClickListener(new NicknameClickListener());
        findViewById(R.id.save).setOnClickListener(new NicknameClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    public class NicknameClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if(v.getId() == R.id.back)
            {
                finish();
            }else if(v.getId() == R.id.save)
            {
                // "   " is rejected here, but the value sent below is not trimmed, so " Ann " is
                // sent exactly as typed.
                if(nicknameInput.getText().trim().length() == 0)
                {
                    showToast(getString(R.string.nickName_empty_note));
                }else {
                    HashMap map = new HashMap<>();
                    // Reads through contextProvider, which resolves to getNickname on this
                    // activity.
                    map.put("nickname", presenter.contextProvider.getNickname());
                    Context context = presenter.getActivity();
                    EditNicknameCallback callback = new EditNicknameCallback(presenter, presenter.getActivity(), ApiResponse.class);
                    // The update is asynchronous. The result reaches onSaveSuccess only through
                    // the callback.
                    presenter.accountModel.updateAccount(context, map, callback);
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getNickname() {
        return nicknameInput.getText();
    }

    @Override
    public void onSaveSuccess() {
        Intent intent = new Intent();
        // Returns the input text as it is when the save succeeds, not a copy taken when Save was
        // pressed.
        intent.putExtra("nickname", nicknameInput.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
