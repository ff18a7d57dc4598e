/*
 * Keeps one ad-caching manager per Activity that fills a queue of native data models for each
 * request and hands them out one at a time. startCaching creates a request's queue and moves the
 * state machine, which loads saved models from disk on a background thread and fetches from the
 * network when the queue is empty. Load results arrive through the ad-unit callbacks and are
 * routed to the current State constant. Focus and connectivity changes switch between STARTED and
 * PAUSED. destroy writes leftover models back to disk and, once no request has a listener left,
 * moves the manager to DESTROYED.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.commons.core.telemetry.TelemetryComponent;
import com.inmobi.commons.core.utilities.ActivityFocusMonitor;
import com.inmobi.commons.core.utilities.Logger;
import com.inmobi.commons.core.utilities.NetworkUtils;
import com.inmobi.commons.core.utilities.SystemBroadcastObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ad unit's event listener, the focus listener and the connectivity broadcast
 * listener, so every outside event reaches the current State through one object.
 */
final class NativeStrandManager
        implements AdUnit.AdUnitEventListener, ActivityFocusMonitor.FocusChangeListener,
        SystemBroadcastObserver.BroadcastListener {
    private static final String TAG = NativeStrandManager.class.getSimpleName();
    /**
     * Keyed weakly by Activity, so an entry goes away once its Activity is collected; each manager
     * holds its Activity only through a WeakReference, so the value never keeps its own key alive.
     */
    private static final Map<Activity, NativeStrandManager> activityInstances = new WeakHashMap<>();
    private final WeakReference<Activity> activityRef;
    /**
     * Bound to the Activity's main looper; scheduled fills are posted here, and resetRetryState
     * clears everything posted to it.
     */
    private final Handler handler;
    /**
     * One FIFO list of models per request. Background threads add to a list and the main thread
     * takes from it, so code reading or changing a list synchronizes on that list itself. The
     * request's entry must exist before start, because STARTED reads it from its worker thread.
     */
    private final Map<AdRequest, List<NativeV2DataModel>> pendingDataModels =
            Collections.synchronizedMap(new LinkedHashMap<AdRequest, List<NativeV2DataModel>>());
    /**
     * Only requests created with a non-null listener appear here; destroy checks whether this map
     * is empty to decide whether to destroy the whole manager.
     */
    private final Map<AdRequest, WeakReference<AdRequestListener>> listeners = new HashMap<>();
    /**
     * Both flags are kept current by the callbacks and read by the states to decide whether the
     * manager may run (STARTED) or must wait (PAUSED).
     */
    private boolean activityInFocus;
    private boolean networkAvailable;
    /**
     * Current state; only the State constants' enter methods assign it.
     */
    private State state;
    /**
     * Counts consecutive load failures for the retry limit in STARTED.onAdLoadFailed; a successful
     * load, a fill from the main thread or resetRetryState sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * Samples network availability once and assumes focus, then enters STOPPED and registers for
     * focus and connectivity events; caching starts only when startCaching is called.
     */
    private NativeStrandManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        handler = new Handler(activity.getMainLooper());
        networkAvailable = NetworkUtils.isNetworkAvailable();
        activityInFocus = true;
        state = State.STOPPED;
        State.STOPPED.enter(this, null);
        registerListeners();
    }

    /**
     * Same setup as the Activity constructor, but the context is cast to Activity, so any other
     * Context throws ClassCastException.
     */
    @Deprecated
    private NativeStrandManager(Context context) {
        activityRef = new WeakReference<>((Activity) context);
        handler = new Handler(context.getMainLooper());
        networkAvailable = NetworkUtils.isNetworkAvailable();
        activityInFocus = true;
        state = State.STOPPED;
        State.STOPPED.enter(this, null);
        registerListeners();
    }

    /**
     * Returns the cached manager for this context, or makes a new one when none exists or the old
     * one is DESTROYED. The context must be an Activity, because of the cast on put.
     */
    public static NativeStrandManager getInstance(Context activity) {
        NativeStrandManager instance = activityInstances.get(activity);
        if (instance == null || instance.state == State.DESTROYED) {
            instance = new NativeStrandManager(activity);
            activityInstances.put((Activity) activity, instance);
        }
        return instance;
    }

    /**
     * Same lookup as the Context overload: a DESTROYED manager is replaced rather than revived.
     */
    public static NativeStrandManager getInstance(Activity activity) {
        NativeStrandManager instance = activityInstances.get(activity);
        if (instance == null || instance.state == State.DESTROYED) {
            instance = new NativeStrandManager(activity);
            activityInstances.put(activity, instance);
        }
        return instance;
    }

    /**
     * Builds a request with its own ad unit, which reports back to this manager. The request is
     * keyed by identity, so callers must keep the returned object and pass it to every later call.
     */
    public final AdRequest createRequest(int adSpaceId, long placementId, InMobiStrandPositioning.InMobiClientPositioning positions,
                                          AdRequestListener requestListener) {
        Integer[] fixedPositions;
        int fixedPositionsCount = positions.getFixedPositions().size();
        // No fixed positions gives a zero-length array rather than null, so the ad unit always
        // gets an array.
        if (fixedPositionsCount == 0) {
            fixedPositions = new Integer[0];
        } else {
            fixedPositions = new Integer[fixedPositionsCount];
            positions.getFixedPositions().toArray(fixedPositions);
        }
        NativeStrandAdUnit adUnit = new NativeStrandAdUnit(activityRef.get(), placementId, fixedPositions, this);
        AdRequest adUnitRequest = new AdRequest(adSpaceId, placementId, adUnit);
        if (requestListener != null) {
            listeners.put(adUnitRequest, new WeakReference<>(requestListener));
        }
        return adUnitRequest;
    }

    /**
     * Caches the {@link AdRequest}s and also notifies the listener when caching of
     * data models is finished
     */
    public final void startCaching(AdRequest adUnitRequest) {
        // Any queue already held for this request is replaced by an empty one, so calling this
        // twice drops models queued earlier. The queue must exist before state.start runs.
        pendingDataModels.put(adUnitRequest, new LinkedList<NativeV2DataModel>());
        // From STOPPED this goes to STARTED, or to PAUSED when the Activity lacks focus or the
        // network is down; STARTED re-enters itself; PAUSED and DESTROYED only log.
        state.start(this, adUnitRequest);
    }

    public final void stopCaching(AdRequest adUnitRequest) {
        // STARTED and PAUSED move to STOPPED, which cancels pending fills; other states only log.
        state.stop(this, adUnitRequest);
    }

    public final RenderedAd getNextAd(AdRequest request) {
        // STARTED and PAUSED return the oldest queued ad, or null; STOPPED and DESTROYED always
        // return null.
        return state.takeAd(this, request);
    }

    public final void destroy(final AdRequest request) {
        final NativeStrandAdUnit adUnit = request.adUnit;
        // Detaches the request first, so load callbacks that arrive later can no longer find it
        // and are ignored.
        final List<NativeV2DataModel> dataModels = pendingDataModels.remove(request);
        listeners.remove(request);
        final List<StoredAd> storedAds = new ArrayList<>();
        synchronized (dataModels) {
            for (NativeV2DataModel dataModel : dataModels) {
                JSONObject contentJson = new JSONObject();
                try {
                    // Wraps each model in the same markupType/pubContent JSON that STARTED.enter
                    // parses when it reads saved ads back. A model that fails to convert is
                    // skipped.
                    contentJson.put("markupType", "json");
                    contentJson.put("pubContent", dataModel.getJson().toString());
                    StoredAd storedAd = StoredAd.Factory.fromJson(
                            contentJson,
                            adUnit.getPlacementId(),
                            adUnit.getPlacementType(),
                            adUnit.getAdSize(),
                            adUnit.getImpressionId(),
                            adUnit.getCreativeId()
                    );
                    if (storedAd != null) {
                        storedAds.add(storedAd);
                    }
                } catch (JSONException je) {
                    // no-op
                }
            }
        }
        dataModels.clear();

        // Disk writes run off the calling thread. The stored list is complete before the thread
        // starts and is only read inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saves under the placement type's cache limit; the ad unit is destroyed on
                    // the main thread only after this call returns.
                    AdCacheStore.getInstance().saveAds(storedAds,
                            adUnit.getAdSpec().getCacheSpec(adUnit.getPlacementType()).getMaxCacheSize(),
                            adUnit.getPlacementType());
                    if (storedAds.size() > 0) {
                        Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Stored " + storedAds.size() + " data model(s) to disk");
                    }
                    storedAds.clear();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adUnit.destroy();
                        }
                    });
                } catch (Exception exception) {
                    try {
                        Map<String, Object> exceptionMap = new HashMap<>();
                        exceptionMap.put("type", "GenericException");
                        exceptionMap.put("message", exception.getMessage() + "");
                        TelemetryComponent.getInstance().submitEvent("ads", "ExceptionCaught", exceptionMap);
                    } catch (Exception e) {
                        Logger.log(Logger.InternalLogLevel.INTERNAL, TAG,
                                "Error in submitting telemetry event : (" + exception.getMessage() + ")");
                    }
                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, exception.getMessage());
                }
            }
        }).start();

        // The whole manager is destroyed only when no other request still has a listener; requests
        // made without a listener never count.
        if (listeners.isEmpty()) {
            state.destroy(this, request);
        }
    }

    public final void setExtras(AdRequest adUnitRequest, Map<String, String> extras) {
        adUnitRequest.adUnit.setExtras(extras);
    }

    public final void setKeywords(AdRequest adUnitRequest, String keywords) {
        adUnitRequest.adUnit.setKeywords(keywords);
    }

    public final AdSpec.StrandsConfig getConfig(AdRequest request) {
        return request.adUnit.getAdSpec().getStrandsConfig();
    }

    /**
     * The display and interaction callbacks of the ad unit listener do nothing here; only the load
     * success and failure callbacks drive the manager.
     */
    @Override
    public final void onAdWillDisplay() {

    }

    @Override
    public final void onAdDisplayed() {

    }

    @Override
    public final void onAdDisplayFailed() {

    }

    @Override
    public final void onAdDismissed() {

    }

    @Override
    public final void onAdInteraction(Map<Object, Object> map) {

    }

    @Override
    public final void onUserLeftApplication() {

    }

    @Override
    public final void onAdRewardActionCompleted(Map<Object, Object> map) {

    }

    @Override
    public final void onAdImpressed() {

    }

    @Override
    public final void onAdAvailabilityChanged(AdUnit adUnit, boolean available) {

    }

    @Override
    public final void onAdFetchSuccessful() {

    }

    /**
     * Checks if {@link AdUnit} is of native-strand placement and hands the loaded response to the current state
     */
    @Override
    public final void onAdLoadSucceeded(AdUnit adUnit) {
        // Only this placement type is handled here. Any other type, or a response that is not
        // valid JSON, falls through to the call below with a null request, unit and status.
        if ("inlban".equals(adUnit.getPlacementType())) {
            try {
                // A destroyed unit's late response is dropped before any JSON parsing.
                if (((NativeStrandAdUnit) adUnit).isDestroyed()) {
                    return;
                }
                JSONObject responseJson = new JSONObject(adUnit.getResponseContent());
                AdRequest request = null;
                // Linear search for the request that owns this unit. Units of destroyed or
                // never-started requests have no key here, so their responses are ignored.
                for (AdRequest adRequest : pendingDataModels.keySet()) {
                    if (adRequest.adUnit.equals(adUnit)) {
                        request = adRequest;
                        break;
                    }
                }
                if (null != request) {
                    state.onAdUnitLoaded(this, request, adUnit, responseJson);
                }
                return;
            } catch (JSONException e) {
                // no-op
            }
        }
        state.onAdLoadFailed(this, null, null, null);
    }

    @Override
    public final void onAdLoadFailed(final AdUnit unit, final InMobiAdRequestStatus status) {
        String placementType = unit.getPlacementType();
        try {
            // Failures from other placement types, or from destroyed units, are not counted toward
            // retries.
            if (!"inlban".equals(placementType)) {
                return;
            }
            if (((NativeStrandAdUnit) unit).isDestroyed()) {
                return;
            }
            AdRequest request = null;
            for (AdRequest adRequest : pendingDataModels.keySet()) {
                if (adRequest.adUnit.equals(unit)) {
                    request = adRequest;
                    break;
                }
            }
            if (null != request) {
                state.onAdLoadFailed(this, request, unit, status);
            }
        } catch (Exception e) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "SDK encountered unexpected error in " +
                    "handling the onAdLoadFailed event; " + e.getMessage());
        }
    }

    /**
     * Called when there is a change in Activity focus
     */
    @Override
    public final void onFocusChanged(boolean hasFocus) {
        // The flag is stored before dispatch, so state code that reads it, such as
        // PAUSED.onNetworkChange, sees the new value.
        activityInFocus = hasFocus;
        try {
            state.onActivityFocus(this, hasFocus);
        } catch (Exception e) {
            Logger.log(Logger.InternalLogLevel.INTERNAL,
                    TAG,
                    "Encountered unexpected error in the onFocusChanged handler: " +
                            e.getMessage());
            Logger.log(Logger.InternalLogLevel.DEBUG,
                    "InMobi Native Strands",
                    "SDK encountered an unexpected error");
        }
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        // Stored before dispatch so that PAUSED.onActivityFocus can check it when focus returns.
        networkAvailable = connected;
        state.onNetworkChange(this, connected);
    }

    private void registerListeners() {
        // Registered once in the constructor and removed only on entering DESTROYED.
        ActivityFocusMonitor.getInstance().register(this);
        SystemBroadcastObserver.getInstance().register("android.net.conn.CONNECTIVITY_CHANGE", this);
    }

    private void unregisterListeners() {
        ActivityFocusMonitor.getInstance().unregister(this);
        SystemBroadcastObserver.getInstance().unregister(this, "android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Gets delay between the successive subsequent requests.
     * @return retry interval in milli secs
     */
    private long getRetryDelay() {
        // Fixed 20000 ms, so a failed load is retried about 20 seconds later.
        return 20000;
    }

    final void resetRetryState() {
        // Removes every pending fill and retry on the handler, so a paused or stopped manager
        // cannot fetch until something schedules a new fill.
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;
    }

    /**
     * Each constant overrides only the events it reacts to; the base methods below log or ignore
     * the rest, and each enter sets strandManager.state itself.
     */
    private enum State {

        STARTED("Started") {
            /**
             * Starts the flow and populates data models from disk if exist and notifies {@link NativeStrandManager.AdRequestListener#onAdRequestResult(boolean, InMobiAdRequestStatus)}
             */
            @Override
            void enter(final NativeStrandManager strandManager, final AdRequest adRequest) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Entering state:" + this.toString());
                strandManager.state = STARTED;
                // A null request, as on resume from PAUSED, only switches the state; no fetch
                // happens until the next takeAd schedules one.
                if (null != adRequest) {
                    final NativeStrandAdUnit adUnit = adRequest.adUnit;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Expired ads are pruned first, using the placement's
                                // time-to-live, so that expired ads are not loaded.
                                int expiredAds = AdCacheStore.getInstance().removeExpiredAds(adUnit.getPlacementType(),
                                        adUnit.getAdSpec().getCacheSpec(adUnit.getPlacementType()).getTimeToLive());
                                if (expiredAds > 0) {
                                    Map<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("count", expiredAds);
                                    adUnit.submitTelemetryEvent("ads",
                                            "AdCacheAdExpired", eventMap);
                                }
                                // Saved ads are read by placement id and ad size. Each entry is
                                // content JSON whose pubContent string holds the model JSON.
                                List<StoredAd> savedAds = AdCacheStore.getInstance().getAds(adUnit.getPlacementId(),
                                        adUnit.getAdSize());

                                if (!savedAds.isEmpty()) {
                                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Read " + savedAds.size() + " saved data model(s) from disk");
                                    List<NativeV2DataModel> dataModels = new ArrayList<>();
                                    for (StoredAd ad : savedAds) {
                                        try {
                                            // An entry whose JSON cannot be parsed, or whose model
                                            // is invalid, is skipped without stopping the rest.
                                            JSONObject contentJson = new JSONObject(ad.getContent());
                                            String pubContent = contentJson.getString("pubContent").trim();
                                            JSONObject pubContentJson = new JSONObject(pubContent);
                                            NativeV2DataModel dataModel = new NativeV2DataModel(pubContentJson,
                                                    adUnit.getAdSpec().getVastSpec(), null);
                                            if (dataModel.isValid()) {
                                                dataModels.add(dataModel);
                                            }
                                        } catch (JSONException e) {
                                            // no-op
                                        }
                                    }
                                    // Appends under the list's lock because the main thread may be
                                    // taking from the same list.
                                    synchronized (strandManager.pendingDataModels.get(adRequest)) {
                                        strandManager.pendingDataModels.get(adRequest).addAll(dataModels);
                                    }
                                }
                                // Fetches only when disk gave nothing and the network is up.
                                // Otherwise, when models came from disk or there is no network,
                                // the listener is told success with NO_ERROR.
                                if (strandManager.pendingDataModels.get(adRequest).isEmpty()
                                        && strandManager.networkAvailable) {
                                    fillOnMainThread(strandManager, adRequest);
                                } else {
                                    notifyListener(strandManager, adRequest);
                                }
                            } catch (Exception exception) {
                                try {
                                    Map<String, Object> exceptionMap = new HashMap<>();
                                    exceptionMap.put("type", "GenericException");
                                    exceptionMap.put("message", exception.getMessage() + "");
                                    TelemetryComponent.getInstance().submitEvent("ads", "ExceptionCaught", exceptionMap);
                                } catch (Exception e) {
                                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG,
                                            "Error in submitting telemetry event : (" + exception.getMessage() + ")");
                                }
                                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, exception.getMessage());
                            }
                        }
                    }).start();
                }
            }

            // The fetch is posted to the main looper because this is called from the disk-loading
            // worker thread.
            private void fillOnMainThread(final NativeStrandManager strandManager, final AdRequest adRequest) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh start resets the failure count, so the new fetch gets the
                            // full retry budget.
                            strandManager.retryCount = 0;
                            fillCache(strandManager, adRequest);
                        } catch (Exception exception) {
                            try {
                                Map<String, Object> exceptionMap = new HashMap<>();
                                exceptionMap.put("type", "GenericException");
                                exceptionMap.put("message", exception.getMessage() + "");
                                TelemetryComponent.getInstance().submitEvent("ads", "ExceptionCaught", exceptionMap);
                            } catch (Exception e) {
                                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG,
                                        "Error in submitting telemetry event : (" + exception.getMessage() + ")");
                            }
                            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, exception.getMessage());
                        }
                    }
                });
            }

            // Posts the result to the main looper; a listener that was collected or never
            // registered is skipped.
            private void notifyListener(final NativeStrandManager strandManager, final AdRequest adRequest) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(adRequest);
                            if (null != listenerWeakReference) {
                                AdRequestListener listener = listenerWeakReference.get();
                                if (null != listener) {
                                    listener.onAdRequestResult(true, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.
                                            NO_ERROR));
                                }
                            }
                        } catch (Exception exception) {
                            try {
                                Map<String, Object> exceptionMap = new HashMap<>();
                                exceptionMap.put("type", "GenericException");
                                exceptionMap.put("message", exception.getMessage() + "");
                                TelemetryComponent.getInstance().submitEvent("ads", "ExceptionCaught", exceptionMap);
                            } catch (Exception e) {
                                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG,
                                        "Error in submitting telemetry event : (" + exception.getMessage() + ")");
                            }
                            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, exception.getMessage());
                        }
                    }
                });
            }

            @Override
            void start(NativeStrandManager strandManager, AdRequest adRequest) {
                // Starting again while started re-runs the disk load and fill for the given
                // request.
                STARTED.enter(strandManager, adRequest);
            }

            @Override
            void stop(NativeStrandManager strandManager, AdRequest adRequest) {
                STOPPED.enter(strandManager, adRequest);
            }

            @Override
            void destroy(NativeStrandManager strandManager, AdRequest adRequest) {
                DESTROYED.enter(strandManager, adRequest);
            }

            @Override
            void scheduleFill(final NativeStrandManager strandManager, final AdRequest adRequest, long interval, boolean isRetry) {
                // keep retrying until retry limit reached
                if (!isRetry || strandManager.retryCount < 10) {
                    // Runs on the manager's handler, so resetRetryState cancels it; at run time it
                    // calls whatever state is current then, which does nothing unless that state
                    // is STARTED.
                    strandManager.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                strandManager.state.fillCache(strandManager, adRequest);
                            } catch (Exception exception) {
                                try {
                                    Map<String, Object> exceptionMap = new HashMap<>();
                                    exceptionMap.put("type", "GenericException");
                                    exceptionMap.put("message", exception.getMessage() + "");
                                    TelemetryComponent.getInstance().submitEvent("ads", "ExceptionCaught", exceptionMap);
                                } catch (Exception e) {
                                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG,
                                            "Error in submitting telemetry event : (" + exception.getMessage() + ")");
                                }
                                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, exception.getMessage());
                            }
                        }
                    }, interval);
                }
            }

            @Override
            void fillCache(final NativeStrandManager strandManager, final AdRequest request) {
                // Fetches only when the queue is empty. A missing queue, as after destroy, does
                // nothing; a non-empty queue goes to onCacheEmpty, which is a no-op here.
                if (null != request) {
                    final NativeStrandAdUnit adUnit = request.adUnit;
                    if (null != strandManager.pendingDataModels.get(request)) {
                        if (strandManager.pendingDataModels.get(request).isEmpty()) {
                            adUnit.fetchAd();
                        } else {
                            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Serving ad already in cache");
                            onCacheEmpty(strandManager);
                        }
                    }
                }
            }

            @Override
            void onAdUnitLoaded(final NativeStrandManager strandManager, final AdRequest request,
                                final AdUnit adUnit, final JSONObject content) {
                // Returns early for the null arguments that onAdLoadSucceeded passes when a
                // response is not handled.
                if (null == request || null == adUnit || null == content) {
                    return;
                }
                // Model parsing and asset lookup run off the main thread; the listener is notified
                // back on the main looper.
                new Thread(new Runnable() {
                    final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void run() {
                        NativeV2DataModel dataModel = new NativeV2DataModel(content, adUnit.getAdSpec().getVastSpec(), null);
                        if (dataModel.isValid()) {
                            // The request may have been destroyed while loading; its model is then
                            // discarded.
                            if (strandManager.pendingDataModels.get(request) == null) {
                                return;
                            }
                            List<NativeV2DataModel> dataModels = strandManager.pendingDataModels.get(request);
                            // Replace the url of each video asset with its cached uri
                            for (NativeV2Asset asset : dataModel.getAssetsByType(NativeV2Asset.AssetType.ASSET_TYPE_VIDEO)) {
                                // Each video asset's media descriptor gets the local URI from the
                                // video registry entry for its URL.
                                VideoAsset videoAsset = (VideoAsset) asset;
                                String url = videoAsset.getMediaDescriptor().getUrl();
                                VideoCacheEntry entry = VideoAssetRegistry.getInstance().getEntry(url);
                                videoAsset.getMediaDescriptor().setLocalUri(entry.getLocalUri());
                            }

                            // Appended at the tail, so takeAd serves models in arrival order.
                            synchronized (dataModels) {
                                dataModels.add(dataModel);
                            }
                            // A successful load ends the failure streak.
                            strandManager.retryCount = 0;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(request);
                                    if (null != listenerWeakReference) {
                                        AdRequestListener listener = listenerWeakReference.get();
                                        if (null != listener) {
                                            listener.onAdRequestResult(true, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR));
                                        }
                                    }
                                }
                            });
                        } else {
                            // An invalid model is not queued; both branches report success with
                            // NO_ERROR to the listener.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(request);
                                    if (null != listenerWeakReference) {
                                        AdRequestListener listener = listenerWeakReference.get();
                                        if (null != listener) {
                                            listener.onAdRequestResult(true, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR));
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            void onAdLoadFailed(final NativeStrandManager strandManager, final AdRequest request, AdUnit adUnit, final InMobiAdRequestStatus status) {
                if (request == null || adUnit == null) {
                    return;
                }
                // Example: nine failures in a row each schedule a retry 20 s later; the tenth
                // makes the count 10 and reports failure with the last status, giving ten attempts
                // in all unless a success resets the count.
                strandManager.retryCount = strandManager.retryCount + 1;
                if (strandManager.retryCount >= 10) {
                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Exhausted retries for ad response; giving up");
                    // Limit reached; not retrying
                    WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(request);
                    if (null != listenerWeakReference) {
                        AdRequestListener listener = listenerWeakReference.get();
                        if (null != listener) {
                            listener.onAdRequestResult(false, status);
                        }
                    }
                    return;
                }
                // request ad again after delay
                scheduleFill(strandManager, request, strandManager.getRetryDelay(), true);
            }

            @Override
            RenderedAd takeAd(final NativeStrandManager strandManager, final AdRequest adRequest) {
                AdContainer.RenderingProperties renderingProperties;
                NativeV2DataModel dataModel;
                if (null == adRequest) {
                    return null;
                }
                final NativeStrandAdUnit adUnit = adRequest.adUnit;
                // With no context or an empty queue, nothing is served and an immediate fill is
                // scheduled, which fetches because the queue is empty.
                if (adUnit.getContext() == null || strandManager.pendingDataModels.get(adRequest).size() <= 0) {
                    scheduleFill(strandManager, adRequest, 0, false);
                    return null;
                }
                RenderedAd ad = null;
                // Building and removing the head happen under the list's lock so a background
                // append cannot interleave.
                synchronized (strandManager.pendingDataModels.get(adRequest)) {
                    Iterator<NativeV2DataModel> iterator = strandManager.pendingDataModels.get(adRequest).iterator();
                    if (iterator.hasNext()) {
                        dataModel = iterator.next();
                        renderingProperties = new AdContainer.RenderingProperties(AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_INLINE);
                        // Inline rendering. Viewability is on only when a config exists and is
                        // enabled; vendors and tracking params are null without a config, and the
                        // params come from the model's metadata string.
                        ad = RenderedAd.Builder.build(
                                adUnit.getContext(),
                                renderingProperties,
                                dataModel,
                                adUnit.getImpressionId(),
                                adUnit.getCreativeId(),
                                adUnit.getViewabilityConfig() != null && adUnit.getViewabilityConfig().isEnabled(),
                                adUnit.getViewabilityConfig() == null ? null : adUnit.getViewabilityConfig().getVendors(),
                                adUnit.getViewabilityConfig() != null ? adUnit.getViewabilityConfig().getTrackingParams(dataModel.getMetadata().toString()) : null
                        );
                        // A model that fails to build is reported as an event and still removed
                        // below, so it is never retried.
                        if (ad == null) {
                            adUnit.recordEvent("DataModelValidationFailed");
                        } else {
                            adUnit.setRenderedAd(ad);

                            WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(adRequest);
                            if (null != listenerWeakReference) {
                                AdRequestListener listener = listenerWeakReference.get();
                                if (null != listener) {
                                    listener.onAdReady();
                                }
                            }
                        }
                        // The head is removed whether or not building succeeded.
                        iterator.remove();
                    }
                }

                // Re-checks the queue after serving. Example: one queued model is served, the
                // queue is empty, so a fetch starts; with three queued, two remain and nothing is
                // fetched.
                scheduleFill(strandManager, adRequest, 0, false);
                return ad;
            }

            @Override
            void onActivityFocus(NativeStrandManager strandManager, boolean hasFocus) {
                // Losing focus pauses and cancels pending fills; regaining focus needs no action
                // while already started.
                if (!hasFocus) {
                    PAUSED.enter(strandManager, null);
                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "App went to background; stopping cache replenish handler");
                }
            }

            @Override
            void onNetworkChange(NativeStrandManager strandManager, boolean connected) {
                // Only a disconnect matters here; going PAUSED cancels scheduled retries.
                if (!connected) {
                    PAUSED.enter(strandManager, null);
                    Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Connectivity lost; stopping cache replenish handler");
                }
            }

            @Override
            void onCacheEmpty(NativeStrandManager strandManager) {
                //no-op
            }
        },

        PAUSED("Paused") {
            @Override
            void enter(final NativeStrandManager strandManager, final AdRequest adRequest) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Entering state:" + this.toString());
                // Pausing clears the failure count and pending fills; the request argument is not
                // used, so no disk load happens on this path.
                strandManager.state = PAUSED;
                strandManager.resetRetryState();
            }

            @Override
            RenderedAd takeAd(final NativeStrandManager strandManager, final AdRequest adRequest) {
                AdContainer.RenderingProperties renderingProperties;
                NativeV2DataModel dataModel;
                if (null == adRequest) {
                    return null;
                }
                final NativeStrandAdUnit adUnit = adRequest.adUnit;
                // Serves from the queue like STARTED but never schedules a fill, so the queue only
                // drains while paused.
                if (adUnit.getContext() == null || strandManager.pendingDataModels.get(adRequest).size() <= 0) {
                    return null;
                }
                RenderedAd ad = null;
                synchronized (strandManager.pendingDataModels.get(adRequest)) {
                    Iterator<NativeV2DataModel> iterator = strandManager.pendingDataModels.get(adRequest).iterator();
                    if (iterator.hasNext()) {
                        dataModel = iterator.next();
                        renderingProperties = new AdContainer.RenderingProperties(AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_INLINE);
                        ad = RenderedAd.Builder.build(
                                adUnit.getContext(),
                                renderingProperties,
                                dataModel,
                                adUnit.getImpressionId(),
                                adUnit.getCreativeId(),
                                adUnit.getViewabilityConfig() != null && adUnit.getViewabilityConfig().isEnabled(),
                                adUnit.getViewabilityConfig() == null ? null : adUnit.getViewabilityConfig().getVendors(),
                                adUnit.getViewabilityConfig() != null ? adUnit.getViewabilityConfig().getTrackingParams(dataModel.getMetadata().toString()) : null);
                        if (ad == null) {
                            adUnit.recordEvent("DataModelValidationFailed");
                        } else {
                            adUnit.setRenderedAd(ad);
                            WeakReference<AdRequestListener> listenerWeakReference = strandManager.listeners.get(adRequest);
                            if (null != listenerWeakReference) {
                                AdRequestListener listener = listenerWeakReference.get();
                                if (null != listener) {
                                    listener.onAdReady();
                                }
                            }
                        }
                        iterator.remove();
                    }
                }
                return ad;
            }

            @Override
            void stop(NativeStrandManager strandManager, AdRequest adRequest) {
                STOPPED.enter(strandManager, adRequest);
            }

            @Override
            void destroy(NativeStrandManager strandManager, AdRequest adRequest) {
                DESTROYED.enter(strandManager, adRequest);
            }

            @Override
            void onActivityFocus(NativeStrandManager strandManager, boolean hasFocus) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Activity in focus:" + hasFocus);
                // Resumes only when focus and network are both present; the resume carries no
                // request, so it does not fetch by itself.
                if (hasFocus && strandManager.networkAvailable) {
                    STARTED.enter(strandManager, null);
                }
            }

            @Override
            void onNetworkChange(NativeStrandManager strandManager, boolean connected) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Network available:" + connected);
                // Same rule as the focus case: connectivity alone does not resume an Activity that
                // lacks focus.
                if (connected && strandManager.activityInFocus) {
                    STARTED.enter(strandManager, null);
                }
            }
        },

        STOPPED("Stopped") {
            @Override
            void enter(NativeStrandManager strandManager, AdRequest adRequest) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Entering state:" + this.toString());
                // Also the initial state set by the constructors.
                strandManager.state = STOPPED;
                strandManager.resetRetryState();
            }

            @Override
            void start(NativeStrandManager strandManager, AdRequest adRequest) {
                // Chooses PAUSED unless focus and network are both available, using the flags the
                // callbacks keep current.
                if (!strandManager.activityInFocus || !strandManager.networkAvailable) {
                    PAUSED.enter(strandManager, adRequest);
                } else {
                    STARTED.enter(strandManager, adRequest);
                }
            }

            @Override
            void destroy(NativeStrandManager strandManager, AdRequest adRequest) {
                DESTROYED.enter(strandManager, adRequest);
            }
        },

        DESTROYED("Destroyed") {
            @Override
            void enter(NativeStrandManager strandManager, AdRequest adRequest) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Entering state:" + this.toString());
                strandManager.state = DESTROYED;
                // After this the manager gets no more focus or connectivity events, and
                // getInstance builds a new manager for the Activity.
                strandManager.unregisterListeners();
                strandManager.resetRetryState();
            }
        };

        /**
         * Human-readable name used in the state log messages.
         */
        private String label;

        State(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Defaults below apply to every state that does not override them: lifecycle requests only
         * log, events are ignored, and takeAd returns null.
         */
        void start(NativeStrandManager strandManager, AdRequest adRequest) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Cannot be started from current state:" + strandManager.state.toString());
        }

        void stop(NativeStrandManager strandManager, AdRequest adRequest) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Cannot be stopped from current state:" + strandManager.state.toString());
        }

        /**
         * Only STARTED fetches; scheduled fills that run in any other state land here and do
         * nothing.
         */
        void fillCache(NativeStrandManager strandManager, AdRequest adRequest) {
            // no-op
        }

        void scheduleFill(NativeStrandManager strandManager, AdRequest adRequest, long delay, boolean skipIfRetryLimitExceeded) {
            // no-op
        }

        void onActivityFocus(NativeStrandManager strandManager, boolean hasFocus) {
            // no-op
        }

        void onNetworkChange(NativeStrandManager strandManager, boolean connected) {
            // no-op
        }

        void onAdUnitLoaded(NativeStrandManager strandManager, AdRequest request, AdUnit adUnit, JSONObject content) {
            // no-op
        }

        /**
         * Load failures are counted only in STARTED; other states log and drop them, and no retry
         * is scheduled.
         */
        void onAdLoadFailed(NativeStrandManager strandManager, AdRequest request, AdUnit adUnit, InMobiAdRequestStatus status) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "AdLoad failed not handled for state:" + strandManager.state.toString());
        }

        RenderedAd takeAd(NativeStrandManager strandManager, AdRequest adRequest) {
            return null;
        }

        void destroy(NativeStrandManager strandManager, AdRequest adRequest) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Cannot be destroyed from current state:" + strandManager.state.toString());
        }

        void onCacheEmpty(NativeStrandManager strandManager) {
            // no-op
        }

        /**
         * Each constant must set strandManager.state itself when entered.
         */
        abstract void enter(NativeStrandManager strandManager, AdRequest adRequest);
    }

    /**
     * Does not override equals or hashCode, so map lookups match only the exact object that
     * createRequest returned.
     */
    final static class AdRequest {
        final int position;
        final long requestId;
        final NativeStrandAdUnit adUnit;

        AdRequest(int position, long placementId, NativeStrandAdUnit adUnit) {
            this.position = position;
            this.requestId = placementId;
            this.adUnit = adUnit;
        }
    }

    /**
     * Callback for a request's owner; the manager holds it only weakly, so the caller must keep a
     * strong reference to keep receiving results.
     */
    interface AdRequestListener {
        /**
         * Reports the result of a fill: success after disk or network loads, and failure with the
         * last status once retries run out.
         */
        void onAdRequestResult(boolean success, InMobiAdRequestStatus status);

        /**
         * Called from takeAd each time an ad is built and set on the ad unit.
         */
        void onAdReady();
    }
}
