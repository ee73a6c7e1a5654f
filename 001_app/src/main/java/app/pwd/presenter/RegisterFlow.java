/*
 * Holds an int step and type plus the account data of a register flow, reached by its
 * RegisterFlowView through ContextHolder.
 */
package app.pwd.presenter;

import app.data.ContextHolder;

import com.transsion.xuanniao.lib.model.data.Register;

public class RegisterFlow extends ContextHolder<RegisterFlowView> {

    public int step;
    public int type;

    //账号基本信息
    public Register.Data data;

}
