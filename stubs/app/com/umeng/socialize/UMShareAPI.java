// Stands in for the UMeng share SDK's UMShareAPI (com.umeng.socialize), which no registry serves:
// the app only hands it activity results, and sharing here goes through the system, so both
// members do nothing.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
