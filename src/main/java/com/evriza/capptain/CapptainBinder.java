/*
 * Tracks one client application's analytics on the service side (sessions, activities, jobs,
 * events, errors, crashes, location and application info) and turns each into a message sent
 * through a ConnectionChannel created for that application. Binder API calls go through dispatch,
 * which reads the caller's uid, requires that uid to own a package named appId, and runs the work
 * on the main thread. The lifecycle is a state machine: registerIntent, unregisterIntent,
 * releasePersistence, kill and onChannelFlushed each replace state with the next BinderState
 * (unbound, bound, closing, closed, dead). Manifest metadata is reloaded at construction and on
 * each re-bind. Jobs in progress persist in a per-application SharedPreferences file.
 */
package com.evriza.capptain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.Digests;
import com.evriza.capptain.android.service.Logger;
import com.evriza.capptain.android.service.ServiceHelper;
import com.evriza.capptain.utils.BundleToJSON;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a connected application (API callback).
 */
public final class CapptainBinder extends ICapptainService.Stub implements SessionHandle {

    /**
     * The main handler.
     */
    private static Handler handler = ServiceHelper.getHandler();

    /**
     * Application ID associated with this binder.
     */
    private final String appId;
    /**
     * Application hash associated with this binder.
     */
    private String appHash;
    /**
     * The internal callback on which most functions are delegated.
     */
    private BinderRegistry callback;
    /**
     * State of the binder.
     */
    private BinderState state;
    /**
     * The channel.
     */
    private ConnectionChannel channel;
    /**
     * Device ID.
     */
    private final String deviceId;
    /**
     * Base infos, merged with extra infos into the info bundle.
     */
    private final Bundle baseInfo;
    /**
     * Extra infos, provided by client application.
     */
    private Bundle extraInfo;
    /**
     * Set of registered intents.
     */
    private final Set intents = new HashSet();
    /**
     * The shared preferences to persist ongoing jobs, one file for each application.
     */
    private final SharedPreferences jobStore;
    /**
     * Report installed packages ?
     */
    private boolean reportPackages;
    /**
     * Faster area report ?
     */
    private boolean lazyAreaReport;
    /**
     * Session timeout, in milliseconds.
     */
    private long sessionTimeout = Math.max(10000 /*default*/, 1000);
    /**
     * Session id.
     */
    private String sessionId;
    /**
     * Info id.
     */
    private String infoId;
    /**
     * Current application version code.
     */
    private Integer versionCode;
    /**
     * Last activity name.
     */
    private String lastActivity;
    /**
     * Last activity extras (JSON-encoded).
     */
    private String lastActivityExtras;
    /**
     * Session idle indicator.
     */
    private boolean sessionIdle = false;
    /**
     * Infos Bundle.
     */
    private Bundle infoBundle;
    /**
     * The logger.
     */
    private final Logger logger;
    /**
     * The area location.
     */
    private AreaLocation areaLocation;
    /**
     * The area location id.
     */
    private String areaLocationId;
    /**
     * The pending location.
     */
    private AreaLocation pendingLocation;
    /**
     * The pending location id.
     */
    private String pendingLocationId;
    /**
     * Whether the pending location has been sent at least once.
     */
    private boolean locationSent;

    /**
     * The idle timeout task (1000ms after the session end is scheduled).
     */
    private final CancellableTask idleTimeoutTask = new CancellableTask() {

        // Runs 1000 ms after scheduleSessionEnd and tells the server that the session went idle,
        // unless startActivity has resumed it in the meantime.
        @Override
        public void run() {
            if (sessionIdle && sessionId != null) {
                // Setting "" rather than null forces the next startActivity to resend its
                // activity. That method compares String.valueOf values, so a default activity
                // (name null) gives "null" against "", and "Main" gives "Main" against "". Both
                // differ, so the activity message is sent again after the idle report.
                lastActivity = "";
                lastActivityExtras = null;
                JsonMessage message = new JsonMessage("idle");
                message.put("id", generateId());
                message.put("sid", sessionId);
                logger.info("Session idled");
                channel.send(message);
            }
        }
    };

    /**
     * The session timeout task.
     */
    private final CancellableTask sessionTimeoutTask = new CancellableTask() {

        @Override
        public void run() {
            // Fires sessionTimeout ms after scheduleSessionEnd. startActivity cancels it on
            // resume, and endSession clears sessionId, so a task that fires late does nothing.
            if (sessionId != null) {
                endSession();
            }
        }
    };

    /**
     * The unbind timeout task.
     */
    private final Runnable unbindTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Runs only if no intent re-registered during the delay. The session is ended before
            // unbind so its end message is part of the flush. The flushed callback then moves
            // closing to closed.
            if (state == unboundState) {
                state = closingState;

                if (sessionId != null) {
                    endSession();
                }

                // Start session/job flush
                channel.unbind();
            }
        }
    };

    /**
     * The dead state.
     */
    private final BinderState deadState = new BaseBinderState();

    /**
     * The closed state.
     */
    private final BinderState closedState = new BaseBinderState() {

        public String toString() {
            return "Closed";
        }

        @Override
        public BinderState onIntentRegistered() {
            // detach removed this binder from the registry on the way to closed, so it must be
            // registered again before the channel is rebound.
            callback.register(CapptainBinder.this);
            return enterBound();
        }

        @Override
        public BinderState onIntentUnregistered() {
            // Closed and closing binders have no intents, so an unregister here is treated as a
            // contract breach: Assert.fail throws, and unregisterIntent never reassigns state.
            Assert.fail("Cannot unregister intent when binder closed");
            return this;
        }

        @Override
        public BinderState onKill() {
            // The binder was already detached when it reached closed, so kill only has to drop its
            // references.
            return release();
        }
    };

    /**
     * The closing state.
     */
    private final BinderState closingState = new BaseBinderState() {

        public String toString() {
            return "Closing";
        }

        @Override
        public BinderState onIntentRegistered() {
            // The channel unbind is still flushing and the binder is still registered, so it only
            // rebinds, without calling callback.register.
            return enterBound();
        }

        @Override
        public BinderState onIntentUnregistered() {
            Assert.fail("Cannot unregister intent when binder closing");
            return this;
        }

        @Override
        public BinderState onChannelUnboundAndFlushed() {
            // The flush that unbindTimeoutTask started has finished. Removing the binder from the
            // registry completes the close.
            return detach();
        }

        @Override
        public BinderState onKill() {
            // A kill during closing still unregisters from the registry before dropping
            // references, because the flush callback that would do so will not arrive.
            detach();
            return release();
        }
    };

    /**
     * The bound state.
     */
    private final BinderState boundState = new BaseBinderState() {

        public String toString() {
            return "Bound";
        }

        @Override
        public BinderState onIntentUnregistered() {
            // The state changes only when the last intent is removed; while others remain, the
            // binder stays bound.
            if (intents.isEmpty()) {
                // Persistent applications get no unbind timer here; onPersistenceReleased in the
                // unbound state posts it once persistence is released.
                if (persistent) {
                    String logMessage = "Binder " + appId + " unbound but persistent";
                } else {
                    long delay = 30000;

                    // With a session open, the unbind waits at least as long as the session
                    // timeout, so the session can end by itself first. For example, a 10000 ms
                    // timeout gives max(30000, 10000) = 30000 ms, and a 60000 ms timeout gives
                    // 60000 ms.
                    if (sessionId != null) {
                        // Allow the session timeout, but at least 30 seconds
                        delay = Math.max(30000, sessionTimeout);
                    }
                    handler.postDelayed(unbindTimeoutTask, delay);
                }
                // Losing every intent ends the current activity as endActivity would, unless the
                // session is already idle and its timers are already scheduled.
                if (sessionId != null && !sessionIdle) {
                    scheduleSessionEnd();
                }
                return unboundState;
            } else {
                return this;
            }
        }

        @Override
        public BinderState onKill() {
            detach();
            return release();
        }
    };

    /**
     * The unbound state.
     */
    private final BinderState unboundState = new BaseBinderState() {

        public String toString() {
            return "Unbound";
        }

        @Override
        public BinderState onIntentRegistered() {
            // Unbound means the intent set was empty, so the intent just added by registerIntent
            // must be the only one.
            Assert.assertEquals(1, intents.size());
            // The pending unbind is cancelled so it cannot close a binder that is bound again.
            handler.removeCallbacks(unbindTimeoutTask);
            return enterBound();
        }

        @Override
        public BinderState onIntentUnregistered() {
            Assert.fail("Cannot unregister intent when binder unbound.");
            return this;
        }

        @Override
        public BinderState onPersistenceReleased() {
            // releasePersistence calls this before clearing persistent, so the flag still shows
            // whether onIntentUnregistered skipped posting the unbind timer. Only in that case is
            // the timer posted now.
            if (persistent) {
                long delay = 30000;

                if (sessionId != null) {
                    // Allow the session timeout, but at least 30 seconds
                    delay = Math.max(30000, sessionTimeout);
                }
                handler.postDelayed(unbindTimeoutTask, delay);
            }
            return this;
        }

        @Override
        public BinderState onKill() {
            detach();
            return release();
        }
    };

    /**
     * Whether the application is persistent (i.e. not closed when all
     * {@link Intent}s are unregistered).
     */
    private boolean persistent;

    /**
     * The timer.
     */
    private TimerScheduler timer;

    /**
     * Constructor.
     */
    public CapptainBinder(String appId, String appHash, String deviceId, Bundle infoBundle, Bundle extraInfo, ChannelFactory factory, BinderRegistry callback) {
        // Order matters: callback, channel and appHash must all be set before loadMetadata, which
        // calls channel setters, callback.reload and compares the signature with appHash.
        this.appId = appId;
        this.appHash = appHash;
        logger = new Logger(appId + ": ");
        this.callback = callback;
        // The binder starts unbound, so the first registerIntent runs enterBound, which reloads
        // metadata and rebinds the channel.
        this.state = unboundState;
        this.deviceId = deviceId;
        this.baseInfo = infoBundle;
        this.extraInfo = extraInfo;

        Context context = ServiceHelper.getContext();
        this.timer = new TimerScheduler(context, "binder:" + this.appId);
        this.jobStore = context.getSharedPreferences("capptain.jobs." + this.appId, Context.MODE_PRIVATE);
        this.channel = factory.create(appId, appHash, this);

        // versionCode is still null here, so refreshAppInfo computes infoId and sends the first
        // info message without ending any sessions or jobs.
        loadMetadata();
    }

    public String getAppId() {
        return this.appId;
    }

    public void registerIntent(Intent intent) {
        // The key is added before the state callback so the states see the updated set, as the
        // size assertion in unboundState needs.
        intents.add(new IntentKey(intent));
        state = state.onIntentRegistered();
    }

    public void unregisterIntent(Intent intent) {
        // The key is removed before the state callback, so boundState sees an empty set once the
        // last intent is gone.
        intents.remove(new IntentKey(intent));
        state = state.onIntentUnregistered();
    }

    /**
     * Whether packages should be reported.
     */
    public boolean isReportingPackages() {
        return reportPackages;
    }

    /**
     * Whether faster area reports are enabled.
     */
    public boolean isLazyAreaReport() {
        return lazyAreaReport;
    }

    /**
     * Sets the area location.
     */
    public void setArea(AreaLocation area, String areaId) {
        this.areaLocation = area;
        this.areaLocationId = areaId;
        // In lazy mode each area change is sent at once, and later messages refer to it only by
        // areaId through attachLocation. Otherwise the area is kept and sent only if loadMetadata
        // later turns lazy mode on.
        if (lazyAreaReport) {
            sendLocation(this.areaLocation, this.areaLocationId);
        }
    }

    /**
     * Sets the pending location.
     */
    public void setPendingLocation(AreaLocation location, String locationId) {
        this.pendingLocation = location;
        this.pendingLocationId = locationId;
    }

    private void sendLocation(AreaLocation location, String locationId) {
        JsonMessage locationMessage = new JsonMessage("location");
        locationMessage.put("id", generateId());
        locationMessage.put("locid", locationId);
        locationMessage.putAll(location.getParams());
        if (Logger.debugEnabled) {
            StringBuilder logStr = new StringBuilder();
            logStr.append("Location triggered:");
            logStr.append(" countryCode=").append(location.getCountryCode());
            logStr.append(" region=").append(location.getRegion());
            logStr.append(" locality=").append(location.getLocality());
            logger.info(logStr.toString());
        }
        channel.send(locationMessage);
    }

    /**
     * Attaches the location id to a message, sending the pending location
     * first if it has not been sent yet.
     */
    private void attachLocation(JsonMessage message) {
        // Lazy mode with a known area attaches only the area id, because setArea already sent it.
        // Otherwise the first message that needs the pending location sends it once, and every
        // message carries its id.
        if (areaLocation != null && lazyAreaReport) {
            message.put("locid", areaLocationId);
        } else if (pendingLocation != null) {
            if (!locationSent) {
                sendLocation(pendingLocation, pendingLocationId);
                locationSent = true;
            }
            message.put("locid", pendingLocationId);
        }
    }

    /**
     * Reports a crash.
     */
    public void reportCrash(String exceptionName, String exceptionMessage, String stackTrace) {
        // The crash id is a digest of the exception name and message joined together, or of the
        // name alone when the message is null, so the same exception type with the same message
        // always gets the same id.
        String crashId = Digests.digest(exceptionMessage != null ? exceptionName + exceptionMessage : exceptionName);
        JsonMessage message = new JsonMessage("crash");
        message.put("id", generateId());
        message.put("infoid", infoId);
        message.put("sid", sessionId);
        message.put("crashid", crashId);
        // Sent as payload, not param.
        message.setPayload(stackTrace);
        logger.info("Crash triggered:" + "\n" + stackTrace);
        channel.send(message);

        // A crash starts the idle and session-end timers, as endActivity would.
        if (sessionId != null && !sessionIdle) {
            scheduleSessionEnd();
        }
    }

    /**
     * Releases the persistence of the application.
     */
    public void releasePersistence() {
        // The state callback must run before persistent is cleared; see onPersistenceReleased in
        // unboundState.
        state = state.onPersistenceReleased();
        persistent = false;
    }

    /**
     * Kills the binder.
     */
    public void kill() {
        state = state.onKill();
    }

    private BinderState detach() {
        callback.unregister(this);
        return closedState;
    }

    private BinderState release() {
        // A dead binder keeps no channel, registry or timer; deadState is a plain BaseBinderState
        // with no overrides in this class.
        this.callback = null;
        this.channel = null;
        this.timer = null;
        return deadState;
    }

    private BinderState enterBound() {
        // Metadata is reloaded on every re-bind, so manifest changes, a new signature or a new
        // version code made while unbound take effect before the channel reconnects.
        loadMetadata();
        channel.rebind();
        return boundState;
    }

    private void endSession() {
        JsonMessage message = new JsonMessage("endSession");
        message.put("sid", sessionId);
        // attachLocation may send the pending location message before this endSession message.
        attachLocation(message);
        logger.info("Session ended");
        channel.send(message);
        SessionRegistry.getInstance().endSession(appId);

        // Clearing the session fields makes the next startActivity start a new session with a new
        // id.
        sessionId = null;
        lastActivity = null;
        lastActivityExtras = null;
        sessionIdle = false;
    }

    private void sendEndJob(String jobId) {
        JsonMessage message = new JsonMessage("endJob");
        message.put("jobid", jobId);
        attachLocation(message);
        channel.send(message);
    }

    private void endAllSessions() {
        if (sessionId != null) {
            // Pending timers are cancelled first. Otherwise sessionTimeoutTask could fire later
            // and end a session started after this flush.
            if (idleTimeoutTask.isPending()) {
                idleTimeoutTask.cancel();
            }
            if (sessionTimeoutTask.isPending()) {
                sessionTimeoutTask.cancel();
            }
            endSession();
        }
        // The job store maps each job name to its job id, so every job still open gets an endJob
        // message with its id.
        for (Map.Entry entry : jobStore.getAll().entrySet()) {
            logger.info("Job " + entry.getKey() + " ended");
            sendEndJob(entry.getValue().toString());
        }
        // Clearing the store keeps these jobs from being ended twice and stops endJob from finding
        // their names again.
        jobStore.edit().clear().commit();
    }

    /**
     * Dispatch abstraction layer to apply security checks for API calls.
     * <p>
     * The caller is checked and the callback is run on the main thread, posted
     * to the main handler when called from another thread.
     * </p>
     */
    private void dispatch(final Runnable callback) {
        try {
            // The calling pid and uid are valid only on the binder thread that received the call,
            // so they are captured before any post to the main thread.
            final int pid = getCallingPid();
            final int uid = getCallingUid();
            // On the main thread the check and the work run inline; from a binder thread both are
            // posted, and this call returns before they run.
            if (Thread.currentThread() == ServiceHelper.getMainThread()) {
                checkCaller(uid, pid);
                callback.run();
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            checkCaller(uid, pid);
                            callback.run();
                        } catch (RuntimeException ex) {
                            logger.error(ex.getMessage());
                            // Cancelling a FutureTask that never ran makes a waiting get() throw
                            // instead of blocking; getInfo relies on this.
                            cancelIfFuture(callback);
                        }
                    }
                });
            }
        } catch (RuntimeException ex) {
            logger.error(ex.getMessage());
            cancelIfFuture(callback);
        }
    }

    private static void cancelIfFuture(Runnable callback) {
        if (callback instanceof FutureTask) {
            ((FutureTask<?>) callback).cancel(false);
        }
    }

    private void checkCaller(int uid, int pid) {
        Assert.assertEquals(ServiceHelper.getMainThread(), Thread.currentThread());
        // Several packages can share one uid; the caller is accepted if any of them is named
        // appId.
        String packages[] = ServiceHelper.getContext().getPackageManager().getPackagesForUid(uid);
        for (String packageName : packages) {
            if (packageName.equals(appId)) {
                return;
            }
        }
        throw new SecurityException("Invalid caller pid=" + pid + " uid=" + uid);
    }

    private void loadMetadata() {
        Context context = ServiceHelper.getContext();
        ApplicationInfo applicationInfo = null;
        String signature = null;
        try {
            // If the package is not found, applicationInfo stays null and the empty bundle below
            // gives every setting its default.
            applicationInfo = context.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
            signature = ServiceHelper.getSignature(appId);
        } catch (PackageManager.NameNotFoundException ex) {
            String logMessage = "Cannot retrieve application info for " + appId;
        }
        Bundle metadata = applicationInfo != null ? applicationInfo.metaData : null;
        if (metadata == null) {
            metadata = new Bundle();
        }

        // Report packages
        this.reportPackages = metadata.getBoolean("capptain:reportPackages", false/*default*/);

        // Faster area report
        boolean ar = metadata.getBoolean("capptain:locationReport:lazyArea", false/*default*/);
        // Only a switch from off to on sends the known area, because lazy mode makes later
        // messages carry just its id.
        if (!this.lazyAreaReport && ar && this.areaLocation != null) {
            sendLocation(this.areaLocation, this.areaLocationId);
        }
        this.lazyAreaReport = ar;

        // Session timeout
        long timeout = metadata.getInt("capptain:sessionTimeout", 10000/*default*/);
        // For example, a timeout of -5 becomes 10000, while 0 or 500 is raised to 1000 by the
        // clamp below, and 20000 stays as it is.
        if (timeout < 0) {
            this.sessionTimeout = 10000/*default*/;
        } else {
            this.sessionTimeout = timeout;
        }
        this.sessionTimeout = Math.max(1000, this.sessionTimeout);

        // Burst threshold
        long burst = metadata.getInt("capptain:burstThreshold", 0/*default*/);
        channel.setBurstThreshold(burst);

        // Connection delay
        long delay = metadata.getInt("capptain:connection:delay", 0/*default*/);
        channel.setConnectionDelay(delay);

        // Persistent application ?
        this.persistent = metadata.getBoolean("capptain:persistent", false/*default*/);
        // Persistent application ids are recorded in a shared service-wide preferences file as
        // keys with an empty value, and non-persistent ones are removed from it.
        SharedPreferences.Editor editor = ServiceHelper.getContext().getSharedPreferences(CapptainService.class.getName(), Context.MODE_PRIVATE).edit();
        if (this.persistent) {
            editor.putString(appId, "");
        } else {
            editor.remove(appId);
        }
        editor.commit();

        // Then handle changes to reflect metadata update
        this.callback.reload();

        // Handle new/updated application signature
        boolean isHello = true;
        // A null signature (package missing) leaves the hash unchanged. A new signature is passed
        // to the channel, and isHello false makes refreshAppInfo resend info even when the version
        // code has not changed.
        if (signature != null && !appHash.equals(signature)) {
            this.appHash = signature;
            channel.onSignatureChanged(signature);
            isHello = false;
        }

        refreshAppInfo(isHello);
    }

    private void refreshAppInfo(boolean isHello) {
        if (isHello) {
            String logMessage = appId + " check for app info upgrade";
        }

        Context context = ServiceHelper.getContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appId, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            // If the package is not installed, infoId and infoBundle keep their previous values.
            return;
        }

        // On a plain reload with an unchanged version code nothing is sent. The first call, with
        // versionCode null, always goes on.
        if (isHello && this.versionCode != null && packageInfo.versionCode == this.versionCode) {
            // Up to date
            return;
        }

        // Else if changes, end all sessions/jobs and send new info to the server
        if (isHello && this.versionCode != null) {
            // A version change ends every session and job tied to the old info id. Calls with
            // isHello false (new signature, setExtraInfo) resend info without ending anything.
            endAllSessions();
        }

        this.versionCode = packageInfo.versionCode;
        // Base info is copied first, so extra info overrides any key with the same name, and the
        // version entries below override both.
        this.infoBundle = new Bundle(this.baseInfo);
        this.infoBundle.putAll(this.extraInfo);
        this.infoBundle.putInt("applicationVersionCode", this.versionCode);
        this.infoBundle.putString("applicationVersionName", packageInfo.versionName);
        StringBuilder digestSrc = new StringBuilder();
        // Only the values feed the digest, in the bundle's key order. Any change to a value
        // therefore yields a new infoId, which later messages carry.
        for (String key : this.infoBundle.keySet()) {
            digestSrc.append(this.infoBundle.get(key));
        }
        this.infoId = Digests.digest(digestSrc.toString());

        JsonMessage message = new JsonMessage("info");
        message.put("id", generateId());
        message.put("infoid", this.infoId);
        message.setPayload(BundleToJSON.toString(this.infoBundle));
        channel.send(message);
    }

    /**
     * Generates a new ID.
     */
    private static String generateId() {
        // UUID strings have 36 characters including four hyphens, so each id is 32 hexadecimal
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Checks an activity/job/event/error name.
     */
    private static void checkName(String name, String method, boolean mandatory) {
        // Null is accepted only where the name is optional, as for the default activity in
        // startActivity. Otherwise a name must be 1 to 64 characters; a 65-character name throws.
        if (name == null) {
            if (mandatory) {
                throw new IllegalArgumentException(method + ": name cannot be null");
            }
        } else {
            if (name.length() == 0) {
                throw new IllegalArgumentException(method + ": name cannot be empty");
            }
            if (name.length() > 64) {
                throw new IllegalArgumentException(method + ": name cannot exceed 64 characters");
            }
        }
    }

    // API CALLBACK //////////////////////////////////////////////////

    @Override
    public void startActivity(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "startActivity", false);

                // Resume a session if any
                if (sessionIdle) {
                    // A call within the idle period cancels both timers; a later call only cancels
                    // the session-end timer, so the session keeps its id and continues.
                    logger.debug("Session resumed");

                    if (idleTimeoutTask.isPending()) {
                        idleTimeoutTask.cancel();
                    }
                    sessionTimeoutTask.cancel();
                    sessionIdle = false;
                }

                // Start a session if needed
                if (sessionId == null) {
                    // A session id is created lazily by the first activity, or by the first
                    // activity after endSession cleared it.
                    sessionId = generateId();
                    JsonMessage message = new JsonMessage("startSession");
                    message.put("infoid", infoId);
                    message.put("sid", sessionId);
                    channel.send(message);
                    if (name == null) {
                        logger.info("Session started (default activity)");
                    } else {
                        logger.info("Session started");
                    }
                    SessionRegistry.getInstance().startSession(appId);
                }

                // Ignore same activity
                String json = null;
                if (extras != null) {
                    json = BundleToJSON.toString(extras);
                }
                // String.valueOf makes nulls compare as "null", so a repeated call with the same
                // name and the same extras JSON sends nothing.
                if (!String.valueOf(name).equals(String.valueOf(lastActivity)) ||
                        !String.valueOf(json).equals(String.valueOf(lastActivityExtras))) {
                    lastActivity = name;
                    lastActivityExtras = json;
                    JsonMessage message = new JsonMessage("activity");
                    message.put("id", generateId());
                    message.put("sid", sessionId);
                    message.put("name", name);
                    message.putExtras(extras);
                    logger.info("Activity '" + (name == null ? "default" : name) + "' started");
                    channel.send(message);
                }
            }
        });
    }

    @Override
    public void endActivity() {
        dispatch(new Runnable() {

            @Override
            public void run() {
                // These exceptions are caught and logged by dispatch; the client sees no error.
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot end activity, no activity started");
                } else if (sessionIdle) {
                    throw new IllegalStateException("Activity already ended (session is idle), this is not an error if you see this when leaving a tab activity.");
                } else {
                    scheduleSessionEnd();
                }
            }
        });
    }

    /**
     * Schedules session end (taking idle state into account).
     */
    private void scheduleSessionEnd() {
        // Two timers run: idle after 1000 ms and end after sessionTimeout. With the default of
        // 10000 ms the server gets idle at 1 s and endSession at 10 s, unless startActivity
        // resumes the session first.
        timer.schedule(sessionTimeoutTask, sessionTimeout);
        sessionIdle = true;
        timer.schedule(idleTimeoutTask, 1000);
        logger.debug("Session will be idle in 1000 ms");
        logger.debug("Session will be ended in " + sessionTimeout + " ms");
    }

    @Override
    public void startJob(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "startJob", true);
                String jobId = generateId();
                JsonMessage message = new JsonMessage("startJob");
                message.put("infoid", infoId);
                message.put("jobid", jobId);
                message.put("name", name);
                message.putExtras(extras);
                // The job id is stored under the job name before sending, so a restart from
                // endAllSessions can still end it. Starting the same name again replaces the
                // stored id.
                jobStore.edit().putString(name, jobId).commit();
                logger.info("Job '" + name + "' started");
                channel.send(message);
            }
        });
    }

    @Override
    public void endJob(final String name) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                // Only names currently in the job store can be ended; an unknown name throws and
                // dispatch logs it.
                String jobId = jobStore.getString(name, null);
                if (jobId == null) {
                    throw new IllegalArgumentException("Cannot end job '" + name + "' : not started");
                } else {
                    // The entry is removed before sending, so a second endJob with the same name
                    // fails instead of sending a duplicate.
                    jobStore.edit().remove(name).commit();
                    logger.info("Job '" + name + "' ended");
                    sendEndJob(jobId);
                }
            }
        });
    }

    @Override
    public void sendEvent(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendEvent", true);
                JsonMessage message = new JsonMessage("event");
                message.put("id", generateId());
                message.put("infoid", infoId);
                // The location id is attached to events that belong neither to a session nor to a
                // job.
                attachLocation(message);
                message.put("name", name);
                message.putExtras(extras);
                logger.info("Event '" + name + "' triggered");
                channel.send(message);
            }
        });
    }

    @Override
    public void sendSessionEvent(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendSessionEvent", true);
                // Session events require an open session; an idle session still counts because
                // sessionId is set.
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot send session event: session not started");
                }
                JsonMessage message = new JsonMessage("event");
                message.put("id", generateId());
                message.put("infoid", infoId);
                attachLocation(message);
                message.put("sid", sessionId);
                message.put("name", name);
                message.putExtras(extras);
                logger.info("Event '" + name + "' (for Session) triggered");
                channel.send(message);
            }
        });
    }

    @Override
    public void sendJobEvent(final String name, final String jobName, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendJobEvent", true);
                // The event is linked to a job through the id stored by startJob; a job name not
                // in the store throws.
                String jobId = jobStore.getString(jobName, null);
                if (jobId == null) {
                    throw new IllegalArgumentException("Cannot send job event, no such job: '" + jobName + "'");
                } else {
                    JsonMessage message = new JsonMessage("event");
                    message.put("id", generateId());
                    message.put("infoid", infoId);
                    attachLocation(message);
                    message.put("jobid", jobId);
                    message.put("name", name);
                    message.putExtras(extras);
                    logger.info("Event '" + name + "' (for Job '" + jobName + "') triggered");
                    channel.send(message);
                }
            }
        });
    }

    @Override
    public void sendError(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendError", true);
                JsonMessage message = new JsonMessage("error");
                message.put("id", generateId());
                message.put("infoid", infoId);
                // Errors are built like events, under the error message type.
                attachLocation(message);
                message.put("name", name);
                message.putExtras(extras);
                logger.info("Error '" + name + "' triggered");
                channel.send(message);
            }
        });
    }

    @Override
    public void sendSessionError(final String name, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendSessionError", true);
                // As with session events, an open session is required, idle or not.
                if (sessionId == null) {
                    throw new IllegalStateException("Cannot send session error: session not started");
                }
                JsonMessage message = new JsonMessage("error");
                message.put("id", generateId());
                message.put("infoid", infoId);
                attachLocation(message);
                message.put("sid", sessionId);
                message.put("name", name);
                message.putExtras(extras);
                logger.info("Error '" + name + "' (for Session) triggered");
                channel.send(message);
            }
        });
    }

    @Override
    public void sendJobError(final String name, final String jobName, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                checkName(name, "sendJobError", true);
                // The job id comes from the job store, so only jobs started and not yet ended are
                // accepted.
                String jobId = jobStore.getString(jobName, null);
                if (jobId == null) {
                    throw new IllegalArgumentException("Cannot send job error, no such job: '" + jobName + "'");
                } else {
                    JsonMessage message = new JsonMessage("error");
                    message.put("id", generateId());
                    message.put("infoid", infoId);
                    attachLocation(message);
                    message.put("jobid", jobId);
                    message.put("name", name);
                    message.putExtras(extras);
                    logger.info("Error '" + name + "' (for Job '" + jobName + "') triggered");
                    channel.send(message);
                }
            }
        });
    }

    @Override
    public void sendXMPPMessage(final Bundle params) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                // Only to is required; the other fields are passed as the bundle holds them,
                // including null.
                if (!params.containsKey("to")) {
                    throw new IllegalArgumentException("sendMessage: missing 'to' parameter");
                }
                XmppMessage message = new XmppMessage(params.getString("to"));
                message.setId(params.getString("id"));
                message.setSubject(params.getString("subject"));
                message.setThread(params.getString("thread"));
                message.setBody(params.getString("body"));
                try {
                    // A missing or unrecognised type throws inside fromString and is ignored, so
                    // the message type is simply not set.
                    message.setType(XmppMessage.XmppMessageType.fromString(params.getString("type")));
                } catch (RuntimeException ex) {
                    // Invalid or missing type is ignored
                }
                Bundle extensions = params.getBundle("extensions");
                if (extensions != null) {
                    // Each extension value is parsed as XML. A parse failure throws
                    // IllegalArgumentException, which dispatch logs, and the whole message is
                    // dropped.
                    for (String key : extensions.keySet()) {
                        try {
                            message.addExtension(new XmlExtension(extensions.getString(key)));
                        } catch (XmlPullParserException ex) {
                            throw new IllegalArgumentException(ex);
                        } catch (IOException ex) {
                            throw new IllegalArgumentException(ex);
                        }
                    }
                }
                channel.send(message);
            }
        });
    }

    @Override
    public void sendMessageToDevice(final String destination, final String type, final String body) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                // The body is handed to the channel unchanged, with null as the third argument.
                channel.sendToDevice(destination, body, null);
            }
        });
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void sendAppInfo(final Bundle appInfo) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                JsonMessage message = new JsonMessage("appInfo");
                String payload = BundleToJSON.toString(appInfo);
                message.setPayload(payload);
                logger.info("Application Info triggered: " + payload);
                channel.send(message);
            }
        });
    }

    @Override
    public Bundle getInfo() {
        // Copy the info bundle through the dispatcher and wait for the result.
        final Bundle bundle = new Bundle();
        // The task copies infoBundle on the main thread and then yields bundle as its result.
        FutureTask<Bundle> task = new FutureTask<Bundle>(new Runnable() {

            @Override
            public void run() {
                bundle.putAll(infoBundle);
            }
        }, bundle);
        dispatch(task);
        try {
            // Waits until the main thread has run the task, or until dispatch cancels it after a
            // failed caller check; when already on the main thread, it ran inline.
            task.get();
            return bundle;
        } catch (Exception ex) {
            // On cancellation or failure, the bundle is returned empty or partly filled rather
            // than throwing to the client.
            return bundle;
        }
    }

    @Override
    public void sendC2DMRegistrationId(final String registrationId) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                // TextUtils.isEmpty rejects both null and "".
                if (TextUtils.isEmpty(registrationId)) {
                    throw new IllegalArgumentException("registrationId must not be empty.");
                }
                channel.sendC2DMRegistrationId(registrationId);
            }
        });
    }

    @Override
    public void sendReachFeedback(final String kind, final String contentId, final String status, final Bundle extras) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                JsonMessage message = new JsonMessage("reach");
                message.put("kind", kind);
                message.put("contentid", contentId);
                message.put("status", status);
                String payload = null;
                // The payload is set only when extras are given, and the log shows null otherwise.
                if (extras != null) {
                    payload = BundleToJSON.toString(extras);
                    message.setPayload(payload);
                }
                logger.info("Reach feedback: kind=" + kind + " contentid=" + contentId + " status=" + status + " extras=" + payload);
                channel.send(message);
            }
        });
    }

    @Override
    public void onChannelFlushed() {
        // Only closingState acts on this call, detaching the binder and moving it to closed.
        state = state.onChannelUnboundAndFlushed();
    }

    // OTHER ACCESSORS ///////////////////////////////////////////////

    /**
     * Sets extra info (user infos) to current Bundle.
     */
    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        // Passing false makes refreshAppInfo recompute infoId and resend info whatever the version
        // code, without ending sessions or jobs.
        refreshAppInfo(false/*assert changed*/);
    }

    /**
     * Flushes binder states.
     */
    public void flush() {
        // Ends the open session and every stored job, and clears the job store.
        endAllSessions();
    }

    @Override
    protected final void finalize() {
        String logMessage = "finalize() " + this + " (" + appId + ")";
    }
}
