/*
 * Minimal activity that initializes the shared manager, with an empty app id and an empty channel,
 * when it is created.
 */
package com.transsion.xuanniao.faceless;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化
        XNApiManager.instance().init(this, "","");
    }
}
