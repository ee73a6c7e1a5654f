/*
 * Callback for a token lookup: it receives the token on success and no data on failure.
 */
package com.transsion.xuanniao.faceless;

public interface GetTokenListener {
    void onSuccess(String token);

    void onFail();
}
