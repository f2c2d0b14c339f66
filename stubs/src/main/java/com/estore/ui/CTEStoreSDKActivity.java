/*
 * Stand-in for the China Telecom e-store billing screen. Billing is not rebuilt: it returns at
 * once with the result code "1" (failed). Only a test's own call (nextResultCode) makes it answer
 * otherwise (0 paid, 3 cancelled).
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
    public static int nextResultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = nextResultCode;
        nextResultCode = 1;
        setResult(RESULT_OK, new Intent().putExtra("resultCode", code));
        finish();
    }
}
