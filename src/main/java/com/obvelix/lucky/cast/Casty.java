package com.obvelix.lucky.cast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.obvelix.lucky.R;

/**
 * Cast support for one activity: the cast button in its menu, the state of the current cast
 * session, and playback on the receiver. The session listener is registered while the activity is
 * in the foreground.
 */
public class Casty {

    /** Options that CastOptionsProvider uses instead of its defaults when set. */
    public static CastOptions customCastOptions;
    /** The Default Media Receiver. */
    public static String receiverId = "CC1AD845";

    private final Activity activity;
    private final SessionManager sessionManager;
    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener onConnectChangeListener;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            if (onConnectChangeListener != null) onConnectChangeListener.onConnected();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (onConnectChangeListener != null) onConnectChangeListener.onDisconnected();
        }
    };

    private Casty(Activity activity) {
        this.activity = activity;
        this.sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /** Call from onCreate. */
    public static Casty create(Activity activity) {
        return new Casty(activity);
    }

    /** The stand-in cast framework has no receiver to control, so no mini controller is added. */
    public Casty withMiniController() {
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener onConnectChangeListener) {
        this.onConnectChangeListener = onConnectChangeListener;
    }

    public boolean isConnected() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public void addMediaRouteMenuItem(Menu menu) {
        menu.add(Menu.NONE, R.id.casty_media_route_menu_item, Menu.NONE, R.string.casty_media_route_menu_title);
        CastButtonFactory.setUpMediaRouteButton(activity, menu, R.id.casty_media_route_menu_item);
    }

    public class CastyPlayer {

        /** Loads the media on the current session's receiver and starts it; does nothing without a session. */
        public void loadMediaAndPlay(MediaData mediaData) {
            CastSession session = sessionManager.getCurrentCastSession();
            if (session != null && session.isConnected()) session.getRemoteMediaClient().load(mediaData.createMediaInfo(), true);
        }
    }

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }
}
