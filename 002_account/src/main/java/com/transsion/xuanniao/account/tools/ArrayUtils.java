/*
 * Null-tolerant list size: a null list counts as 0 elements.
 */
package com.transsion.xuanniao.account.tools;

import java.util.List;

public class ArrayUtils {
    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
