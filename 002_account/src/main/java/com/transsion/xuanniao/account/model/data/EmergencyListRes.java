/*
 * Reply holding a list of emergency contacts, each with id, name, e-mail and phone. Emergency is
 * Serializable, so one entry can be put into an Intent.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EmergencyListRes {
    public ArrayList<Emergency> contacts;

    public static class Emergency implements Serializable {
        public String id;
        public String userName;
        public String email;
        /** "cc-number" */
        public String phone;
    }
}
