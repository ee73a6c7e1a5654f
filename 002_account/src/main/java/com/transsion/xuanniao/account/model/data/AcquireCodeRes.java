/*
 * Reply body carrying one ticket string, exposed only through its getter.
 */
package com.transsion.xuanniao.account.model.data;

public class AcquireCodeRes {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
