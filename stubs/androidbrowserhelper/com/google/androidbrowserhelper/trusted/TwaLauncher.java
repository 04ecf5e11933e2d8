// Stand-in (stubs/androidbrowserhelper) for Android Browser Helper's TwaLauncher, which is not served: see the class comment.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Android Browser Helper's TwaLauncher (com.google.androidbrowserhelper.trusted), which
 * is not served here. Instead of a Trusted Web Activity, launch(Uri) opens the address with a plain
 * ACTION_VIEW intent.
 */
public class TwaLauncher {

    private final Context mContext;

    public TwaLauncher(Context context) {
        mContext = context;
    }

    public void launch(Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
