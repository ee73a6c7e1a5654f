/*
 * Reply with a list of Tripartite entries, each holding only a thirdType number.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.ArrayList;

public class TripartiteListRes {
    public ArrayList<Tripartite> tripartite;

    public static class Tripartite {
        /** 1 Facebook, 2 Google */
        public int thirdType;
    }
}
