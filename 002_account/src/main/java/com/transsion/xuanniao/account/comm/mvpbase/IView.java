/*
 * View contract that gives a presenter an Android Context.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.content.Context;

public interface IView {
    Context getContext();
}
