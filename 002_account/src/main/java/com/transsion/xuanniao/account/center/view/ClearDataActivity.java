/*
 * Screen where the user chooses cloud data to clear and then logs out. The sequence is: check the
 * cloud sync state, warn if a sync is still running, verify identity through LogoutHelp unless the
 * login has timed out, clear cloud data through ICloudManager, then log out. ClearDataPresenter
 * supplies the items, the account and the login-timeout flag, while ClearDataAdapter holds the
 * user's choice. Whether clearing succeeds or fails, the flow continues to logout and finishes
 * with RESULT_OK once logoutSuccess runs.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.ClearDataPresenter;
import com.transsion.xuanniao.account.center.presenter.IClearDataView;
import com.transsion.xuanniao.account.center.presenter.LogoutHelp;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.utils.LogUtils;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.cloud.ICloudManager;

public class ClearDataActivity extends BaseActivity implements View.OnClickListener, IClearDataView {
    private String TAG = "PalmIdClearData";
    public static final int REQ_CLEAR_DATA = 60001;

    private ClearDataPresenter presenter;
    private ClearDataAdapter adapter;
    private LogoutHelp logoutHelp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_clear_data);
        presenter = new ClearDataPresenter();
        presenter.attachView(this);
        // Read once at creation; a timed-out login later skips identity verification and the
        // server logout call.
        presenter.setLogTimeout(getIntent().getBooleanExtra("loginTimeout", false));
        initActionBar();
        init();
        // Reports that the screen was shown, along with the caller-supplied source extra.
        AthenaImpl.getInstance(this).deleteDataShow(getIntent().getStringExtra("source"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the placeholder height follows the current bottomMargin().
        adapterBottom();
    }

    private void adapterBottom() {//适配底部按钮
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void init() {
        adapter = new ClearDataAdapter(this, presenter.getDataItems());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row makes it the only selected item; checkbox taps are handled inside
                // the adapter instead.
                adapter.setSelect(position);
            }
        });
        findViewById(R.id.next).setOnClickListener(this);
        // LogoutHelp runs the verification. verifySuccess continues to data removal, and
        // setPwdSuccess records that the account now has a password.
        logoutHelp = new LogoutHelp(this, presenter.getAccount(), new LogoutHelp.LogoutHelpListener() {
            @Override
            public void verifySuccess() {
                removeData();
            }

            @Override
            public void setPwdSuccess() {
                presenter.setHavePwd(true);
            }
        });
    }

    private void initActionBar() {// 初始化actionBar
        getActionBar().setTitle(getString(R.string.xn_logout_account));// 设置标题
        getActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回图标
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
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to LogoutHelp, and super is not called.
        logoutHelp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            // Logs the chosen items before any cloud call is made.
            AthenaImpl.getInstance(getContext()).logoutNextCl(AthenaUtils.saveLocalData(adapter.getItems()));
            if (presenter.isLogTimeout()) {
                AthenaImpl.getInstance(getContext()).deleteDataNextCl();
            }
            showWaitDialog(getString(R.string.xn_loading));
            LogUtils.d("start getSyncState");
            // The state callback is handled by posting to the UI thread, where the dialog is
            // hidden before either branch runs.
            ICloudManager.Instance().getSyncState(this, new ICloudManager.ISyncStateCallback() {
                @Override
                public void onState(final int state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitDialog();
                            LogUtils.d("getSyncState state=" + state);
                            // state 1: some data types are still syncing
                            if (state == 1) {
                                showSyncNote();
                            } else {
                                goVerify();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * With a timed-out login the verification step is skipped and data is removed at once.
     */
    private void goVerify() {
        if (presenter.isLogTimeout()) {
            removeData();
        } else {
            logoutHelp.goVerify();
        }
    }

    /**
     * Lets the user continue despite an ongoing sync; the negative button only closes the dialog.
     */
    private void showSyncNote() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_sync_title))
                .setMessage(getString(R.string.xn_sync_note))
                .setPositiveButton(getString(R.string.xn_go_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goVerify();
                    }
                }).setNegativeButton(getString(R.string.xn_not_logout_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Clears cloud data for the categories returned by adapter.getSelects(); an empty array shows
     * the logging-out message instead of the removing message. Both callbacks post to the UI
     * thread and end the same way: a timed-out login calls logoutSuccess directly, and otherwise
     * presenter.logout() performs the server logout first.
     */
    private void removeData() {
        if (adapter.getSelects().length == 0) {
            showWaitDialog(getString(R.string.xn_logout_now));
        } else {
            showWaitDialog(getString(R.string.xn_removing));
        }
        AthenaImpl.getInstance(this).removeDataShow();
        LogUtils.d("clearCloudData start");
        ICloudManager.Instance().clearCloudData(this, false, adapter.getSelects(), new ICloudManager.IClearDataCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("clearCloudData onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports a count computed from the same getSelects() array that was
                        // passed for clearing.
                        AthenaImpl.getInstance(getContext()).deleteDataEnd(AthenaUtils.delCnt(adapter.getSelects()));
                        if (presenter.isLogTimeout()) {
                            logoutSuccess();
                        } else {
                            presenter.logout();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int reason) {
                LogUtils.d("clearCloudData onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure is only reported, and the logout still goes ahead.
                        AthenaImpl.getInstance(getContext()).deleteDataFailShow();
                        if (presenter.isLogTimeout()) {
                            logoutSuccess();
                        } else {
                            presenter.logout();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void logoutSuccess() {
        ClientPrefs prefs = ClientPrefs.get(this);
        prefs.setIsLoginTimeOut(false);
        prefs.save();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
