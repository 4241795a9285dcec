// Part of the small replacement for the custom-tabs-client "shared" module: the service a browser binds
// to (see CustomTabsHelper.addKeepAliveExtra) so that the app's process is kept while a tab is shown.
package org.chromium.customtabsclient.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private static final Binder BINDER = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
