/*
 * Contract for a string key-value store that has save, persistent save and load operations, plus
 * signing, key-id generation and signature-key export that take a Context.
 */
package com.transsion.xuanniao.account.comm.tee;

import android.content.Context;

public interface IStoreManager {
    public void saveString(String key, String value);

    public void saveStringPersist(String key, String value);

    public String loadString(String key);

    public String sign(Context context, byte[] value);

    public String genKeyId(Context context);

    public String exportSignatureKey(Context context);
}
