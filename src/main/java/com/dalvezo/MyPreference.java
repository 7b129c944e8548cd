/*
 * Opens the private shared-preferences store named PREFERENCE on construction and keeps no
 * reference.
 */
package com.dalvezo;

import android.content.Context;

public class MyPreference {
    public final String PREFERENCE = "kr.sample.preference";

    public MyPreference(Context context) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
