/*
 * Holds account verification values, among them the account, its country code and a ticket, for a
 * VerifyAccountRequestView; it has no behavior.
 */
package app.verify.presenter;

import app.data.ContextHolder;

public class VerifyAccountData extends ContextHolder<VerifyAccountRequestView> {

    public int type;
    /**
     * Boxed, so it starts null rather than false.
     */
    public Boolean flag;

    public String account;
    //国家码
    public String countryCode;

    public String ticket;
    public String title;
    public String scene;
    public boolean showSwitch;
}
