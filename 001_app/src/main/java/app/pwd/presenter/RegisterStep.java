/*
 * Holds the account data of a register step for its RegisterStepView.
 */
package app.pwd.presenter;

import app.data.ContextHolder;

import com.transsion.xuanniao.lib.model.data.Register;

public class RegisterStep extends ContextHolder<RegisterStepView> {

    //账号基本信息
    public Register.Data data;

}
