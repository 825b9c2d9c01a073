/*
 * Records Android activity lifecycle transitions, and fragment transitions when the config enables
 * them, as analytics payloads, and detects when the whole app moves between foreground and
 * background. One instance, made through initialize, registers itself with the Application for
 * activity and memory callbacks. Each activity callback maps the activity class name to a
 * configured screen name and queues a payload on the SdkController. The inForeground flag and
 * backgroundTimestamp are shared by onTrimMemory and onActivityResumed, so that a return from the
 * background starts a new session ID once the time away exceeds the configured session timeout.
 */
package com.sec.aegis.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sec.aegis.beans.AppTrackerBean;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.SdkController;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.JsonParserUtils;
import com.sec.aegis.utils.SDKUtils;
import com.sec.aegis.utils.service.AegisPauseEventPushTimer;

import java.util.HashMap;
import java.util.List;

/**
 * Kept as a single process-wide instance so the callbacks are registered with the Application only
 * once; later initialize calls change nothing.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2 {

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Set only by initialize, under the class lock.
     */
    private static ActivityLifecycleTracker instance = null;
    private SdkController tracker;
    /**
     * Kept for later config lookups, session ID creation and the pause timer, all of which run
     * after construction.
     */
    private Context context;
    /**
     * Screen-name mapping read once in the constructor and shared by both track methods; when it
     * is null, raw class names are sent unchanged.
     */
    private AppTrackerBean trackerBean;
    /**
     * Wall-clock milliseconds when the app last went to the background; 0 means no background
     * period is waiting to be measured.
     */
    private Long backgroundTimestamp = 0L;
    /**
     * Starts false so the very first activity resume counts as entering the foreground.
     */
    private boolean inForeground = false;

    private ActivityLifecycleTracker(Context context) {
        this.context = context;

        Application application = null;
        // Registration needs the Application itself, so any other context is replaced by its
        // application context.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) this.context.getApplicationContext();
        }

        if (null != application) {
            application.registerActivityLifecycleCallbacks(this);
            application.registerComponentCallbacks(this);
        }

        tracker = SdkController.getInstance(this.context);

        // A fresh session ID is created on every construction, separate from the timeout-based
        // renewal in onAppForegrounded.
        SDKUtils.createNewSessionID(context);
        trackerBean = JsonParserUtils.getTrackerData();

        AppLogger.debug(TAG, "ActivityLifeCycle has been Initialized");

    }

    static String getTag() {
        return TAG;
    }

    /**
     * The host class name is captured once, so every fragment event from this activity reports the
     * same host. Only a FragmentActivity has a support fragment manager, so other activities get
     * no fragment tracking. The final true argument makes the callbacks recursive, so nested child
     * fragments are reported as well. Each callback logs the event and then forwards the event
     * name, the host class and the fragment class to trackFragmentEvent.
     */
    private void registerFragmentCallbacks(Activity activity) {
        final String className = activity.getComponentName().getClassName();
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().
                    registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                                                           @Override
                                                           public void onFragmentAttached(final FragmentManager fm, final Fragment f, final Context context) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentAttached");
                                                               trackFragmentEvent(EventType.FRAGMENT_ATTACH.getEventName()
                                                                       , className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentCreated(final FragmentManager fm, final Fragment f, final Bundle savedInstanceState) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentCreated");
                                                               trackFragmentEvent(EventType.FRAGMENT_CREATE.getEventName(), className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentDestroyed(final FragmentManager fm, final Fragment f) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentDestroyed");
                                                               trackFragmentEvent(EventType.FRAGMENT_DESTROY.getEventName(), className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentDetached(final FragmentManager fm, final Fragment f) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentDetached");
                                                               trackFragmentEvent(EventType.FRAGMENT_DETACH.getEventName(), className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentPaused(final FragmentManager fm, final Fragment f) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentPaused");
                                                               trackFragmentEvent(EventType.FRAGMENT_PAUSE.getEventName(), className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentResumed(final FragmentManager fm, final Fragment f) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentResumed");
                                                               trackFragmentEvent(EventType.FRAGMENT_RESUME.getEventName(), className, f.getClass().getName());
                                                           }

                                                           @Override
                                                           public void onFragmentStopped(final FragmentManager fm, final Fragment f) {
                                                               AppLogger.debug(getTag(), " " + f.getClass().getName() + "  onFragmentStopped");
                                                               trackFragmentEvent(EventType.FRAGMENT_STOP.getEventName(), className, f.getClass().getName());
                                                           }
                                                       }
                    , true);
        }
    }

    /**
     * The synchronized null check means concurrent callers build only one tracker; a context
     * passed on a later call is ignored.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null)
            instance = new ActivityLifecycleTracker(context);
    }

    /**
     * Replaces the class name with the screen name of the first matching configured entry and
     * otherwise keeps the class name. For example, com.x.MainActivity with an entry mapping it to
     * Home is sent as VIEW=Home, while an unlisted activity is sent under its full class name.
     */
    private void trackScreenEvent(String requestType, String screenName) {
        HashMap<String, String> map = new HashMap<>();

        List<AppTrackerBean.ScreenName> screenList = null;

        if (trackerBean != null) {
            screenList = trackerBean.getScreenNames();
        }
        if (screenList != null) {
            for (AppTrackerBean.ScreenName screen : screenList) {
                if (screen != null) {
                    if (screen.getClassName().equals(screenName)) {
                        screenName = screen.getScreenName();
                        break;
                    }
                }
            }
        }

        map.put("VIEW", screenName);
        // Every screen and fragment event is addressed to the same three destination labels.
        String[] contentProviders = new String[]{AegisConstants.PRIMARY_PROVIDER,
                "SDK", AegisConstants.SECONDARY_PROVIDER};
        tracker.enqueuePayload(requestType, contentProviders, map);
    }


    /**
     * Maps the host activity name and the fragment name independently against the same screen
     * list, so either one, both or neither may be replaced; unmatched names stay as full class
     * names.
     */
    private void trackFragmentEvent(String requestType, String activityName, String fragmentName) {
        HashMap<String, String> map = new HashMap<>();

        List<AppTrackerBean.ScreenName> screenList = null;

        if (trackerBean != null) {
            screenList = trackerBean.getScreenNames();
        }
        if (screenList != null) {
            for (AppTrackerBean.ScreenName screen : screenList) {
                if (screen != null) {
                    if (screen.getClassName().equals(activityName)) {
                        activityName = screen.getScreenName();
                        break;
                    }
                }
            }

            // This second pass starts again from the head of the list, so the fragment match does
            // not depend on where the activity match stopped.
            for (AppTrackerBean.ScreenName screen : screenList) {
                if (screen != null) {
                    if (screen.getClassName().equals(fragmentName)) {
                        fragmentName = screen.getScreenName();
                        break;
                    }
                }
            }
        }

        map.put("ACTIVITY_NAME", activityName);
        map.put("FRAGMENT_NAME", fragmentName);
        String[] contentProviders = new String[]{AegisConstants.PRIMARY_PROVIDER,
                "SDK", AegisConstants.SECONDARY_PROVIDER};
        tracker.enqueuePayload(requestType, contentProviders, map);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityCreated");
        trackScreenEvent(EventType.ACTIVITY_CREATE.getEventName(), className);
        // Fragment callbacks are attached only when the server sets fragment tracking to exactly
        // "1". This check repeats for every created activity, against the current config.
        GetConfigBean config = ConfigController.getInstance(context).getConfig();
        if (config != null && config.getSdk() != null
                && config.getSdk().getTrackFragment() != null
                && config.getSdk().getTrackFragment().equals("1")) {
            registerFragmentCallbacks(activity);
            AppLogger.debug(TAG, "FragmentLifeCycle initialised");
        } else
            AppLogger.debug(TAG, "FragmentLifeCycle disabled from server, not initialised");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityDestroyed");
        trackScreenEvent(EventType.ACTIVITY_DESTROY.getEventName(), className);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityPaused");
        trackScreenEvent(EventType.ACTIVITY_PAUSE.getEventName(), className);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityResumed");
        trackScreenEvent(EventType.ACTIVITY_RESUME.getEventName(), className);

        // Only the first resume after the app was backgrounded runs the foreground logic; moving
        // between activities while already in the foreground does not.
        if (!inForeground) {
            inForeground = true;
            onAppForegrounded();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        /**no implementation**/
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityStarted");
        trackScreenEvent(EventType.ACTIVITY_START.getEventName(), className);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String className = activity.getComponentName().getClassName();
        AppLogger.debug(TAG, className + "  onActivityStopped");
        trackScreenEvent(EventType.ACTIVITY_STOP.getEventName(), className);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        /**no implementation**/
    }


    @Override
    public void onLowMemory() {
        /**no implementation**/
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN is delivered when none of the app's UI is visible, and it serves as
     * the background signal here. Other trim levels are ignored. Clearing inForeground lets the
     * next resume run onAppForegrounded again.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            inForeground = false;
            onAppBackgrounded();
        }
    }

    /**
     * Stamps the time of leaving and starts the timer that pushes queued payloads while the app is
     * paused.
     */
    private void onAppBackgrounded() {
        AppLogger.debug(TAG, "onAppBackgrounded Called");
        backgroundTimestamp = System.currentTimeMillis();
        AegisPauseEventPushTimer.startSendPayLoadTimerOnPause(context);
    }

    /**
     * Stops the pause timer first. Then, if a background time was recorded, it measures the time
     * away and clears the stamp so that the period is counted once.
     */
    private void onAppForegrounded() {
        AppLogger.debug(TAG, "onAppForegrounded Called");
        AegisPauseEventPushTimer.stopSendPayLoadTimerOnPause();

        try {
            // The first foregrounding after initialization finds the stamp at 0 and skips the
            // session check.
            if (backgroundTimestamp != 0) {
                Long currentTimestamp = System.currentTimeMillis();
                Long timeBackgrounded = currentTimestamp - backgroundTimestamp; //Time in ms
                backgroundTimestamp = 0L;

                //getting session timeout from Server
                int sessionTimeout = 30; //default timeout

                GetConfigBean config = ConfigController.getInstance(context).getConfig();
                if (config != null) {
                    if (config.getSdk() != null) {
                        // A result of -1 from isNumeric leaves the 30-minute default in place.
                        int sessionTimeoutFromServer = SDKUtils.isNumeric(config.getSdk().getSessionTimeout());
                        if (sessionTimeoutFromServer != -1)
                            sessionTimeout = sessionTimeoutFromServer;
                    }
                }

                // With the default of 30 minutes the limit is 30*60*1000 = 1,800,000 ms. Being
                // away for 2,000,000 ms creates a new session ID, while exactly 1,800,000 ms does
                // not, because the comparison is strict.
                int sessionTimeoutInMilliSec = sessionTimeout * 60 * 1000; //converting minutes to milliseconds
                if (timeBackgrounded > sessionTimeoutInMilliSec) {
                    AppLogger.debug(TAG, "Creating new SessionID, Application was in background for: " + timeBackgrounded + " which is more than session timeout: " + sessionTimeoutInMilliSec);
                    SDKUtils.createNewSessionID(context);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; inForeground is already true, so the check is not
            // retried until the next background period.
            AppLogger.error(TAG, "Failed on App Foreground: " + e.getMessage());
        }
    }
}
