/*
 * Groups the callback that the presenter uses to ask its view to open a Uri.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.net.Uri;

public interface LockScreenCallbacks {

    interface UriListener {
        void openUri(Uri uri);
    }

}
