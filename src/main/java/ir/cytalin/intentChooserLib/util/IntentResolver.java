/*
 * Lists the activities on the device that can handle a given intent, using the package manager of
 * the context passed at construction.
 */
package ir.cytalin.intentChooserLib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentResolver {

    private Context mContext;

    public IntentResolver(Context context) {
        mContext = context;
    }


    public List<ResolveInfo> findActivities(Intent intent) {
        final PackageManager packageManager = mContext.getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }

}
