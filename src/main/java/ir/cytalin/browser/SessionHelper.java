/*
 * Holds the current CustomTabsSession in a static weak reference, so getCurrentSession returns
 * null before any set call or after the session has been garbage collected.
 */
package ir.cytalin.browser;

import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

public class SessionHelper {
    private static WeakReference<CustomTabsSession> sCurrentSession;

    @Nullable
    public static CustomTabsSession getCurrentSession() {
        return sCurrentSession == null ? null : sCurrentSession.get();
    }

    public static void setCurrentSession(CustomTabsSession session) {
        sCurrentSession = new WeakReference<>(session);
    }
}
