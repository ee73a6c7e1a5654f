package com.transsion.xuanniao.account.auth.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

/**
 * Display auth information and interact with users
 */

public interface IAuthView extends IView {

}
