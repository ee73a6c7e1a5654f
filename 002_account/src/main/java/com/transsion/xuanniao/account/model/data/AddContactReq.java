/*
 * Request body of a contact's name, e-mail and phone; UpdateContactReq adds an id.
 */
package com.transsion.xuanniao.account.model.data;

public class AddContactReq {
    public String userName;
    public String email;
    public String phone;
}
