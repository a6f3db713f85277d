// Stand-in for the Cast framework's CastContext: there is no cast device here; sessions only start
// through SessionManager.startSession(Intent).
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final Context app;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context app) {
        this.app = app;
    }

    /** One per Application (a new application, as each Robolectric test makes, gets a new one). */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new CastContext(app);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
