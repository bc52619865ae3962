/*
 * Drives one card instance: it reads a page definition from the card's asset store, builds its
 * component tree through JsCardParser, applies ui_data JSON and hands the components to the host
 * listener to build or refresh the view. Config parsers are shared through a static cache keyed by
 * the trimmed card id. An update reloads the page when options.pageId differs from pageId, and
 * otherwise applies the data to the current parser. During a card animation only the latest JSON
 * waits in pendingJsonList, and while blockViewUpdate is set, view creation waits in pendingPage.
 * parseUData condenses the components into a PromptData summary by card category, optionally with
 * a LoadResult tree.
 */
package app.card;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;
import app.display.CompareHelper;
import app.display.ExtraInfoKt;
import app.display.ImageViewData;
import app.display.ViewDataUtils;
import app.display.ParserCache;
import app.display.ThreadKeyRunner;
import app.display.ThreadUtils2;
import app.resource.AssetStore;
import app.card.GallaVel.CardEntrance;
import app.card.GallaVel.CardInfo2;
import app.card.ResultCallback;
import app.widget.card.CapsuleEngine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.CoeDrawable;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ExpandedComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.ProgressComponent;
import com.oplus.ule.lite.components.SpanComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.wrapper.os.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance page state (pageId, jsCardParser, pageParams and the two pending slots),
 * while manifestParser may be the same object other instances got from the shared cache. View work
 * is posted through ThreadUtils2.runOnUI or through ThreadKeyRunner.runOnKey with instanceId as
 * the key.
 */
public class CardFrontend {

    /**
     * Output of parseUiDataJson. uiData is the ui_data object or null. pageId is options.pageId
     * with ".json" appended, or empty. isMilestone is options.isMilestone, or false when absent.
     */
    static class PageParams {
        JSONObject uiData;
        String pageId;
        boolean isMilestone;
    }

    /**
     * Arguments for createPageOnUiThread, kept in pendingPage while view updates are blocked.
     * loadAndParsePage fills isPageChanged from its isDataUpdate flag and isFirstLoad from its
     * isSameId flag. createPageOnUiThread reads isPageChanged as its same-id switch and
     * isFirstLoad as its update-or-create flag.
     */
    private static class PendingPageData {
        boolean isInitialData;
        boolean isPageChanged;
        boolean isFirstLoad;
        String traceContext;

        public PendingPageData(boolean isInitialData, boolean isPageChanged, boolean isFirstLoad,
                String traceContext) {
            this.isInitialData = isInitialData;
            this.isPageChanged = isPageChanged;
            this.isFirstLoad = isFirstLoad;
            this.traceContext = traceContext;
        }

        /**
         * Used by createPageOrDefer when no deferred request exists yet; it then sets all four
         * fields.
         */
        public PendingPageData() {
        }

        @Override
        public String toString() {
            // Printed through describeUpdatePageFlag and describeBlockViewState when pendingPage
            // is logged.
            return "PageData[" + "isInitialData: " + isInitialData + ", isPageChanged: "
                    + isPageChanged + ", isFirstLoad: " + isFirstLoad + ", uTraceContext: "
                    + traceContext +"]";
        }
    }

    /**
     * Handed back to callers and to ResultCallback. promptData and loadResult are filled only
     * through parseAndUpdatePage (in applyUpdateData). Every other path in this class sets
     * resultCode alone.
     */
    public static class UpdateResult {
        public ResultCode2 resultCode;
        public PromptData promptData;
        public LoadResult loadResult;
    }

    /**
     * PENDING means loadAndParsePage went on to view creation, whose outcome arrives later through
     * cardHost.getHost().handleLoadResult. This class produces only OK, BUNDLE_PATH_INVALID,
     * UPDATE_DATA_FAILED, PAGE_INVALID and PENDING.
     */
    public enum ResultCode2 {
        OK, BUNDLE_PATH_INVALID, UPDATE_DATA_FAILED, PAGE_INVALID, CUSTOM_VIEW_AND_TEMPLATE_BASE_INVALID, ENGINE_INSTANCE,
        UPDATE_DATA_JSON_INVALID, PARSE_DATA_CALL_BACK_INVALID, BUNDLE_PATH_INSTANCE, PENDING
    }

    /**
     * Static, so every CardFrontend in the process reads and writes the same map, keyed by
     * trimPagePath(cardId). release() empties it for all instances at once.
     */
    private static final ParserCache<String, CardConfigParser> parserCache = new ParserCache<>();
    /**
     * One ReentrantLock per trimmed card id. Constructors for the same card serialize their
     * lookup, creation and parsing of the config parser. Entries are only removed by release().
     */
    private static final Map<Object, ReentrantLock> locks = new ConcurrentHashMap<>();
    /**
     * Appended to logTag, written into trace labels and used as the ThreadKeyRunner key for this
     * instance's view work.
     */
    private final long instanceId;

    /**
     * Rebuilt by the constructor and by updateDisplayInfo. defaultTag stays fixed and is passed as
     * an extra tag to some log calls.
     */
    private String logTag = "CardFrontend";
    private final String defaultTag = "CardFrontend";
    private final CardEngine cardHost;
    private final String configPath = "assets/card-config.json";
    /**
     * Appended to options.pageId to form a page path, and checked by setLottieImage to accept only
     * JSON animation files.
     */
    private final String jsonSuffix = ".json";

    /**
     * Replaced by every loadCardPage, parseAndUpdatePage and updatePageData call. Later steps
     * (loadAndParsePage, applyUpdateData, applyPageUpdate, notifyPageData, createPageOnUiThread)
     * read whatever value is current when they run.
     */
    private PageParams pageParams;
    /**
     * Starts true, turns false in onAnimationStart and true again in onAnimationEnd. While it is
     * false, updatePageData only queues its data.
     */
    private boolean isLoaded = true;
    /**
     * Path of the page held by jsCardParser, set by loadAndParsePage once the page bytes load.
     * Updates compare the requested page with it to decide whether to reload.
     */
    private String pageId = "";
    /**
     * Holds at most one JSON string in the shown code, because every add follows a clear() or an
     * isEmpty() check. Index 0 is the entry that gets replayed.
     */
    private final ArrayList<String> pendingJsonList = new ArrayList<>();
    /**
     * Must be set through updateDisplayInfo before a page loads: loadAndParsePage and every
     * category parser except the default one dereference it.
     */
    private CardInfo2 displayInfo;
    /**
     * Volatile because updateBlockViewState may be called from another thread than
     * createPageOrDefer. While true, createPageOrDefer records requests instead of building views.
     */
    private volatile Boolean blockViewUpdate = false;
    /**
     * Latest page creation deferred while blocked. A later deferral overwrites its fields, and
     * createPageOnUiThread clears it. While it is non-null, applyPageUpdate skips scheduling its
     * own view refresh.
     */
    private PendingPageData pendingPage;
    /**
     * Timestamp and thread info recorded at animation start. It is attached to the log line when
     * an update is queued during the animation.
     */
    private String animationState = "";

    /**
     * Recreated by every loadAndParsePage and null until the first page loads. applyUpdateData,
     * applyPageUpdate, isCardClickable and parseUData dereference it, so they need a loaded page.
     */
    private volatile JsCardParser jsCardParser;
    /**
     * May be shared with other instances through parserCache. It supplies the runtime file,
     * category, identifier, template version and version code.
     */
    private CardConfigParser manifestParser;
    private ResourceParser resourceParser;

    /**
     * JSON keys. The top level has ui_data and options; options holds pageId and isMilestone.
     * ui_data.reloadPictures maps image resource names to booleans.
     */
    final String uiDataKey = "ui_data";
    final String optionsKey = "options";
    final String pageIdKey = "pageId";
    final String milestoneKey = "isMilestone";
    final String reloadPicturesKey = "reloadPictures";
    /**
     * Last summary built by parseUData. It is returned unchanged when the root component is
     * missing, and parseMusicUData reuses and mutates this same object.
     */
    private PromptData uiData;
    /**
     * Animation helper returned by the host listener in registerAnimListener, or created by
     * createPageOnUiThread when still null. It is then given to updateNotificationPage.
     */
    private CardAnimHelper cardView;
    private final ActionManager actionManager = new ActionManager(this);

    public CardFrontend(CardEngine host, long instanceId) {
        this.cardHost = host;
        this.instanceId = instanceId;
        logTag = logTag + instanceId;

        // Cache key for this card. For example, a card id "a/upk/b/c/" becomes "b/c", while an id
        // with no "/upk/" segment is used as is.
        String runtimeFile = trimPagePath(cardHost.getCardId());
        // computeIfAbsent on a ConcurrentHashMap is atomic, so constructors racing on the same key
        // always get the same lock object.
        ReentrantLock lock = locks.computeIfAbsent(runtimeFile, val -> new ReentrantLock());
        lock.lock();
        try {
            manifestParser = parserCache.get(runtimeFile);
            // Equal lengths mean trimPagePath returned the id unchanged. In that case config.json
            // is parsed into the parser on every construction, even when it came from the cache.
            // Otherwise config.json is parsed only when this constructor created the parser.
            if (runtimeFile.length() == cardHost.getCardId().length()) {
                if (manifestParser == null) {
                    cacheManifest(runtimeFile);
                }
                loadConfigJson();
            } else if (manifestParser == null) {
                cacheManifest(runtimeFile);
                loadConfigJson();
            }
            // Created per instance, even when the config parser came from the cache.
            resourceParser = new ResourceParser(host, instanceId);
        } catch (Exception e) {
            Logger2.error(logTag, "Create manifest parser or resource parser fail: " + e.getMessage());
        } finally {
            // Unlocked in finally so a throwing parse cannot leave the key locked for later
            // constructors.
            lock.unlock();
        }
    }

    /**
     * Puts the new, still empty parser into the shared cache before loadConfigJson fills it. Other
     * constructors with the same key wait on the lock, so they read it only after the fill.
     */
    private void cacheManifest(String runtimeFile) {
        this.manifestParser = new CardConfigParser();
        parserCache.put(runtimeFile, this.manifestParser);
    }

    // Strips everything up to and including the last "/upk/" segment.
    private String trimPagePath(String path) {
        if (path != null && !path.isEmpty()) {
            if (path.contains("/upk/")) {
                String trimmed;
                // A single trailing slash is removed first, so the match and the returned
                // remainder ignore it.
                if (path.endsWith("/")) {
                    trimmed = path.substring(0, path.length() - 1);
                } else {
                    trimmed = path;
                }
                int index = trimmed.lastIndexOf("/upk/");
                // Reachable only when the "/upk/" found by contains() lost its slash to the trim.
                // For example, "x/upk/" trims to "x/upk", the search fails, and the untrimmed
                // input is returned.
                if (index == -1) {
                    return path;
                }
                // Adding 5 skips the five characters of "/upk/". For "a/upk/b/c" the index is 1,
                // so the result is "b/c".
                return trimmed.substring(index + 5);
            }
            return path;
        }
        // Null or empty ids yield "", which the constructor then uses as the lock and cache key.
        Logger2.error(logTag, "The path is null or empty!");
        return "";
    }

    /**
     * Clears the static parser cache and lock map for every instance in the process. Each instance
     * keeps its own manifestParser reference, and later constructors rebuild parsers.
     */
    public final void release() {
        Logger2.debug(logTag, () -> describeRemoveParser(), defaultTag);
        parserCache.clear();
        locks.clear();
    }

    /**
     * Initial load. It parses options, uses the config's runtime file when no pageId is given, and
     * loads with isModeSwitch and isSameId true and isDataUpdate false. The code is PENDING unless
     * the page bytes are missing or parsing or building fails first. The caller's opMap receives
     * the "tags" entry.
     */
    public UpdateResult loadCardPage(String jsonData, String traceContext, HashMap<String, Object> opMap)
            throws IOException, JSONException {
        UpdateResult result = new UpdateResult();
        pageParams = parseUiDataJson(jsonData);
        // parseUiDataJson never leaves pageId null, so isEmpty is safe. getDefaultPageId can still
        // return null, which loadAndParsePage treats like empty.
        if (pageParams.pageId.isEmpty()) {
            pageParams.pageId = getDefaultPageId();
        }
        result.resultCode = loadAndParsePage(true, true, false, traceContext, opMap);
        return result;
    }

    /**
     * Never returns null and never throws. Null input or malformed JSON keeps the defaults (uiData
     * null, pageId "", isMilestone false). For example,
     * {"options":{"pageId":"main","isMilestone":true}} gives pageId "main.json", isMilestone true
     * and uiData null.
     */
    private PageParams parseUiDataJson(String jsonData) {
        PageParams params = new PageParams();
        params.uiData = null;
        params.pageId = "";
        params.isMilestone = false;
        if (jsonData == null) {
            Logger2.warn(logTag, "UNEXPECTED: jsonData is null");
            return params;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            params.uiData = jsonObject.optJSONObject(uiDataKey);
            JSONObject options = jsonObject.optJSONObject(optionsKey);
            if (options != null) {
                String id = options.optString(pageIdKey);
                if (!id.isEmpty()) {
                    params.pageId = id + jsonSuffix;
                }
                params.isMilestone = options.optBoolean(milestoneKey);
            }
        } catch (JSONException e) {
            Logger2.error(logTag, "uleLite_load_Data options parse failed" + e.getMessage());
        }
        return params;
    }

    /**
     * The cache key is the resource name plus the display density, the same scheme used by
     * updateImageCache and by the reloadPictures eviction. All three must stay in step.
     */
    public void deleteImageCache(String res) {
        getPageData().removeCachedUriImage(res + cardHost.getDensity());
    }

    public String getManifestName() {
        return manifestParser.getIntentAction();
    }

    public AssetStore getResourceLoader() {
        return cardHost.getSource();
    }

    public String getCurrentPageId() {
        return pageId;
    }

    /**
     * Returns null rather than "" when no config parser exists. updatePageData checks for that
     * null and fails the update.
     */
    public String getDefaultPageId() {
        if (manifestParser == null) {
            Logger2.warn(logTag, "UNEXPECTED: manifestParser is null");
            return null;
        }
        return manifestParser.getRuntimeFile();
    }

    public String getManifestRootPath() {
        return manifestParser.getIntentDomain();
    }

    /**
     * Message builders for Logger2. They are called from lambdas, so the strings are composed
     * inside the logging call.
     */
    private String describeParsePage(final String pageId) {
        return  "parsePageData pageId:" + pageId + ",current page id:" +  getCurrentPageId();
    }

    private String describeParsePageData(final String page) {
        return "parsePageData page:" + page;
    }

    /**
     * The raw JSON goes to the front of pendingJsonList so notifyPageData can replay it later. The
     * list keeps only this latest entry until an animation ends and clears it.
     */
    public UpdateResult parseAndUpdatePage(ImageLoadCallback callback,
                                    String jsonData) throws IOException, JSONException {
        UpdateResult result = new UpdateResult();
        // Only the newest JSON is kept. notifyPageData replays it, and onAnimationEnd consumes it.
        pendingJsonList.clear();
        pendingJsonList.add(0, jsonData);
        pageParams = parseUiDataJson(jsonData);
        String targetPageId = pageParams.pageId;
        if (targetPageId.isEmpty()) {
            targetPageId = getDefaultPageId();
        }
        // Copied into a final local because lambdas can only capture effectively final variables,
        // and targetPageId is reassigned above.
        String finalTargetPageId = targetPageId;
        Logger2.debug(logTag, () -> describeParsePage(finalTargetPageId));
        // Reloads only when a non-empty page other than the current one is requested. The reload
        // passes isModeSwitch false, so no view is created here, and its result code is
        // overwritten by applyUpdateData below.
        if (!TextUtils.isEmpty(finalTargetPageId)
                && !finalTargetPageId.equals(getCurrentPageId())) {
            result.resultCode = loadAndParsePage(false, false, false, "", new HashMap<>());
        }

        Logger2.debug(logTag, () -> describeParsePageData(finalTargetPageId));
        // Fills result.loadResult and result.promptData as side effects. updateImageData calls
        // this method with its traceContext string as jsonData.
        result.resultCode = applyUpdateData(callback, result, jsonData);
        return result;
    }

    /**
     * Applies ui_data to the current parser, then builds the tree shell before parseUData so the
     * summary and component nodes can be added to it. A failed update returns UPDATE_DATA_FAILED
     * before any PromptData is produced, leaving result.promptData null.
     */
    private ResultCode2 applyUpdateData(ImageLoadCallback callback, UpdateResult result, String jsonData) {
        if (!jsCardParser.updateData(pageParams.uiData)) {
            Logger2.error(logTag, "UNEXPECTED: update page data failed");
            return ResultCode2.UPDATE_DATA_FAILED;
        }
        // Whether a LoadResult tree is produced depends on the card data. Without it, loadResult
        // stays null and parseUData skips tree collection.
        if (ExtraInfoKt.isNeedTreeNodeParsedData(cardHost.getCardData())) {
            result.loadResult = buildTreeNodeData();
        }
        // The raw JSON is passed in parseUData's trace-context position and flows on to the image
        // loaders.
        result.promptData = parseUData(pageParams.isMilestone, callback, jsonData, result.loadResult);
        return ResultCode2.OK;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public CardConfigParser getManifestParser() {
        return manifestParser;
    }

    public JsCardParser getPageData() {
       return this.jsCardParser;
    }

    public int getDefaultTemplateVersion() {
        return manifestParser.getTemplateVersion();
    }

    public ResourceParser getResourceParser() {
        return resourceParser;
    }

    /**
     * Rebuilds the summary from the parser's current component state for the queued JSON, without
     * applying the JSON and without clearing the queue. The tree is reported with code 0, while
     * updateImageData reports with code 1. Non-tree results are delivered only when a PromptData
     * exists.
     */
    public void notifyPageData(ImageLoadCallback callback) {
        if (!pendingJsonList.isEmpty()) {
            String json = pendingJsonList.get(0);
            boolean isTreeNode = ExtraInfoKt.isNeedTreeNodeParsedData(cardHost.getCardData());
            LoadResult treeNode = isTreeNode ? buildTreeNodeData() : null;
            PromptData promptData = parseUData(pageParams.isMilestone, callback, json, treeNode);
            if (isTreeNode) {
                callback.onNodeTreeDataUpdated(0, treeNode);
            } else {
                if (promptData != null) {
                    callback.onDataParsed(promptData, json);
                }
            }
        }
    }

    public String getCardType() {
        return manifestParser.getCategory();
    }

    /**
     * info must be non-null. The log tag is rebuilt from entrance, instance id and card mode, e.g.
     * "CardFrontend." + entrance + 7 + mode.
     */
    public void updateDisplayInfo(CardInfo2 info) {
        displayInfo = info;
        logTag = "CardFrontend." + displayInfo.cardEntrance + instanceId + displayInfo.cardMode;
    }

    public String getCardServiceId() {
        return manifestParser.getIdentifierId();
    }

    public int getManifestHash() {
        return manifestParser.getVersionCode();
    }

    public boolean isCardClickable() {
        return jsCardParser.hasTemplateData();
    }

    /**
     * Used by onAnimationEnd to replay queued JSON. It has no callback, so callers get no result.
     */
    void updatePageDataSimple(String pageData) {
        updatePageData(pageData, null);
    }

    /**
     * The message shows whether the evicted entry held bytes, along with the full density-suffixed
     * key.
     */
    private String describeRemoveImageCache(byte[] data, String res) {
        return "updatePageData removeImageCache ==>" +
                ((data != null && data.length != 0) ? "res ==>" : "ImageCache is not exist !!res ==>")
                + res + cardHost.getDensity();
    }

    /**
     * Returns isLoaded. While an animation runs with nothing queued, it queues "{}" (an empty
     * JSONObject's string form), so onAnimationEnd still replays an update when the animation
     * ends.
     */
    public boolean hasTemplateDataFlag() {
        if (!isLoaded && pendingJsonList.isEmpty()) {
            pendingJsonList.add(0, String.valueOf(new JSONObject()));
        }
        return isLoaded;
    }

    /**
     * Returns null when the host has no listener. Otherwise it installs a fresh listener, keeps
     * the helper the host returns in cardView, and returns the installed listener.
     */
    public CardAnimEndListener registerAnimListener() {
        if (cardHost.getListener() != null) {
            CardAnimEndListener cardAnimEndListener = createCardAnimListener();
            cardView = cardHost.getListener().setOnCardAnimEndListener(cardAnimEndListener);
            return cardAnimEndListener;
        }
        return null;
    }

    /**
     * Both listeners created here write isLoaded and pendingJsonList, so every registration shares
     * the same queue and flag.
     */
    private CardAnimEndListener createCardAnimListener() {
        return new CardAnimEndListener() {
            @Override
            public void onAnimationEnd() {
                Logger2.info(logTag, () -> describeAnimEnd());
                // Set before the replay so updatePageData takes the normal path instead of queuing
                // the data again.
                isLoaded = true;
                if (!pendingJsonList.isEmpty()) {
                    updatePageDataSimple(pendingJsonList.get(0));
                    // Cleared after the replay. The replay itself does not queue, since isLoaded
                    // is already true.
                    pendingJsonList.clear();
                }
            }

            private String describeAnimEnd() {
                return "onCardAnimEnd: " + pendingJsonList;
            }

            @Override
            public void onAnimationStart() {
                // The start time and thread are kept so that updates queued during this animation
                // can be traced back to it.
                animationState = "[" + Logger2.timeStamp() + "]" + Logger2.threadInfo();
                Logger2.info(logTag, () -> describeAnimStart());
                // From now until onAnimationEnd, updatePageData only replaces the queued JSON.
                isLoaded = false;
            }

            private String describeAnimStart() {
                return "onCardAnimationStart: " + animationState;
            }
        };
    }

    private String describeUpdatePageData(final String pageId) {
        return "uleLite_update_updatePageData pageId:" + pageId + ",current page id:" +  getCurrentPageId();
    }

    private String describeUpdatePageChanged(String pageId, boolean isSameId) {
        return "Update page:" + pageId + ", isPageChanged: "  + isSameId;
    }

    private String describeUpdatePageFlag(final boolean flag) {
        return "updatePageData isPageChanged: " + flag + " isMilestone " + pageParams.isMilestone
                + " pendingPageData: " + pendingPage;
    }

    private String describeUpdateViewData(boolean isFirstLoad, boolean isPageChanged) {
        return "updateViewData back to UI thread isFirstLoad: " + isFirstLoad + ", isPageChanged=" + isPageChanged;
    }

    private String describeUpdateFailed() {
        return  "Update page data but failed! debugInfo";
    }

    private String describeLoadPage(boolean flag) {
        return "loadPage isNeedUpdateOrCreateView=" + flag + "blockViewUpdate=" + blockViewUpdate;
    }

    /**
     * Main update path. It first evicts images flagged in ui_data.reloadPictures, even when the
     * update itself is then queued. It then queues during an animation, or resolves the page,
     * reloads it on change and applies the data. Early exits post callback.onResult to the UI
     * thread. For an unchanged page the callback travels on to updateViewDataFull or
     * applyPageUpdate.
     */
    public UpdateResult updatePageData(String pageData, ResultCallback callback) {
        UpdateResult result = new UpdateResult();
        try {
            // Before the first load jsCardParser is null, so eviction is skipped.
            if (jsCardParser != null && !TextUtils.isEmpty(pageData)) {
                JSONObject jsonObject = new JSONObject(pageData);
                if (jsonObject.has(uiDataKey)) {
                    JSONObject uiData = jsonObject.getJSONObject(uiDataKey);
                    // For example, {"ui_data":{"reloadPictures":{"icon.png":true,"bg.png":false}}}
                    // evicts only "icon.png" plus the density. A non-object reloadPictures throws
                    // and lands in the catch below.
                    if (uiData.has(reloadPicturesKey)) {
                        JSONObject reloadStatus = uiData.getJSONObject(reloadPicturesKey);
                        Iterator<String> keys = reloadStatus.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            boolean reload = reloadStatus.optBoolean(next, false);
                            if (reload) {
                                byte[] data = jsCardParser.removeCachedUriImage(next
                                        + cardHost.getDensity());
                                Logger2.info(logTag, () -> describeRemoveImageCache(data, next));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger2.error(logTag, "updatePageData changeType to JsonObject failed ==> " + pageData);
            e.printStackTrace();
        }
        // While a card animation runs, only the latest data is kept until it ends.
        if (!isLoaded) {
            pendingJsonList.clear();
            pendingJsonList.add(pageData);
            // Reported as OK although nothing has been applied yet. The queued data is applied
            // when onAnimationEnd replays it.
            result.resultCode = ResultCode2.OK;
            Logger2.infoWithData(logTag, () -> describeUpdateFailed(), animationState);
            if (callback != null) {
                ThreadUtils2.runOnUI(() -> callback.onResult(result));
            }
            return result;
        }
        try {
            pageParams = parseUiDataJson(pageData);
            String targetPageId = pageParams.pageId;
            // parseUiDataJson never yields null, but getDefaultPageId returns null when no config
            // parser exists. That case ends the update as UPDATE_DATA_FAILED.
            if (targetPageId == null || targetPageId.isEmpty()) {
                targetPageId = getDefaultPageId();
            }
            if (targetPageId == null) {
                Logger2.error(logTag, "updatePageData pageId is null");
                result.resultCode = ResultCode2.UPDATE_DATA_FAILED;
                if (callback != null) {
                    ThreadUtils2.runOnUI(() -> callback.onResult(result));
                }
                return result;
            }

            String finalTargetPageId = targetPageId;
            Logger2.debug(logTag, () -> describeUpdatePageData(finalTargetPageId));
            // Compares the resolved path (options.pageId plus ".json", or the runtime file) with
            // the page loaded last. For example, "detail.json" against "main.json" is a change.
            boolean isPageChanged = !targetPageId.equals(getCurrentPageId());
            // An empty resolved path, such as an empty runtime file, never triggers a reload.
            if (!TextUtils.isEmpty(targetPageId) && isPageChanged) {
                // isDataUpdate is true, so loadAndParsePage always posts view creation to the UI
                // thread and returns PENDING unless the load or parse failed. Any other code ends
                // the update here.
                result.resultCode = loadAndParsePage(true, true, true, null, new HashMap<>());
                // With PENDING, applyPageUpdate below applies ui_data to the new parser again and
                // returns OK, since view creation is already posted.
                if (result.resultCode != ResultCode2.PENDING) {
                    if (callback != null) {
                        ThreadUtils2.runOnUI(() -> callback.onResult(result));
                    }
                    return result;
                }
            }

            Logger2.info(logTag, () -> describeUpdatePageChanged(finalTargetPageId, isPageChanged));
            // Gives OK or UPDATE_DATA_FAILED. isPageChanged goes into the parameter that decides
            // whether a view refresh is skipped.
            result.resultCode = applyPageUpdate(isPageChanged, callback, result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(logTag, "updatePageData throwed exception: " + e);
            result.resultCode = ResultCode2.UPDATE_DATA_FAILED;
            if (callback != null) {
                ThreadUtils2.runOnUI(() -> callback.onResult(result));
            }
        }
        return result;
    }

    /**
     * Returns OK without a refresh when the page just changed (view creation is already posted) or
     * a deferred creation waits in pendingPage. That creation reads the parser's current state
     * when it runs. Otherwise it schedules a refresh that also delivers the callback.
     */
    private ResultCode2 applyPageUpdate(boolean isSameId, ResultCallback updatePageCallBack,
            UpdateResult result) {
        if (!jsCardParser.updateData(pageParams.uiData)) {
            Logger2.error(logTag, "UNEXPECTED: update page data failed");
            if (updatePageCallBack != null) {
                // The code is written inside the posted runnable, so the callback sees
                // UPDATE_DATA_FAILED even if the caller reuses result.
                ThreadUtils2.runOnUI(() -> {
                    result.resultCode = ResultCode2.UPDATE_DATA_FAILED;
                    updatePageCallBack.onResult(result);
                });
            }
            return ResultCode2.UPDATE_DATA_FAILED;
        }
        Logger2.debug(logTag, () -> describeUpdatePageFlag(isSameId));
        if (isSameId || pendingPage != null) {
            return ResultCode2.OK;
        }
        // Runs later on the instance key. The root receives setState(isMilestone, false, false),
        // and the callback is invoked after the listener update.
        updateViewDataLater(false, pageParams.isMilestone, false, updatePageCallBack, result);
        return ResultCode2.OK;
    }

    /**
     * Handles a finished image download. isSuccess is used as the resource name for the cache key.
     * With a host listener, it finds the ImageViewData registered under scaleInt and sets the
     * bytes on it. Without a listener but with a callback and traceContext, it re-parses
     * traceContext as page JSON and reports the tree (code 1) or the summary.
     */
    public boolean updateImageData(String isSuccess, int position, byte[] data, ImageLoadCallback callback,
            String traceContext, int scaleInt, Bitmap bitmap) throws IOException, JSONException {
        // Every return path must call traceEnd with the same tag (Trace.TRACE_TAG_VIEW) to keep the begin/end pairs
        // balanced.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ULELite#updateImageData#" + isSuccess + "#" + Logger2.threadInfo());
        // Bytes are cached on the UI thread under isSuccess plus density. Empty or null data is
        // not cached.
        if (data != null && data.length > 0) {
            ThreadUtils2.runOnUI(() -> updateImageCache(isSuccess, data));
        }
        if (cardHost.getListener() != null) {
            // imageRequests is keyed by scaleInt, which the log prints as viewHash.
            ImageViewData viewData = cardHost.getCardFrontend().getPageData()
                    .imageRequests.get(scaleInt);
            if (callback != null) {
                ThreadUtils2.runOnUI(() -> setImageBitmap(callback, bitmap, isSuccess));
                // On the tree path the page is re-parsed before the view lookup, so this runs even
                // if no view is found below.
                if (ExtraInfoKt.isNeedTreeNodeParsedData(cardHost.getCardData())) {
                    LoadResult treeNode = cardHost.getCardFrontend().
                        parseAndUpdatePage(callback, traceContext).loadResult;
                    if (treeNode != null) {
                        callback.onNodeTreeDataUpdated(1, treeNode);
                    }
                }
            }
            // No view is registered yet, so the node is recorded with CompareHelper.addPendingNode
            // for later. The trace ends before returning false.
            if (viewData == null) {
                CompareHelper.addPendingNode(position, scaleInt, isSuccess);
                Logger2.error(logTag, "[URL_IMG] cannot find viewData that need refresh");
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return false;
            }
            Logger2.info(logTag, () -> describeUpdateImage(position, scaleInt, viewData));
            // onImageFailed is the failure hook, which swaps in the default day or night
            // placeholder.
            ViewDataUtils.setImageFromBytes(viewData, data, () -> onImageFailed(viewData),
                    true, callback, bitmap, cardHost);
        } else if (callback != null && !TextUtils.isEmpty(traceContext)) {
            UpdateResult treeNode = cardHost.getCardFrontend().parseAndUpdatePage(callback,
                traceContext);
            if (ExtraInfoKt.isNeedTreeNodeParsedData(cardHost.getCardData())) {
                if (treeNode.loadResult != null) {
                    callback.onNodeTreeDataUpdated(1, treeNode.loadResult);
                }
            } else {
                if (treeNode.promptData != null) {
                    ThreadUtils2.runOnUI(() -> applyModularData(callback, treeNode, traceContext));
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return true;
    }

    private String describeUpdateImage( int position, int scaleInt, ImageViewData viewData) {
        return "[URL_IMG] updateImageData: start to refresh imgView by data: "  + position +
                ", viewHash:" + scaleInt + ", res:" + viewData.res;
    }

    /**
     * Logs only presence flags, one per modular slot.
     */
    private String describeComponents(Component a,  Component a0,  Component d1,
                                      TextComponent b1, TextComponent c1, TextComponent c2,
                                      TextComponent c3, Component a1) {
        return "A:" + (a != null) + ",A0s:" + (a0 != null) + ",D1s:" + (d1 != null) +
                ",B1s:" + (b1 != null) + ",C1:" + (c1 != null) + ",C2:" + (c2 != null) +
                ",C3:" + (c3 != null) + ",A1s:" + (a1 != null);
    }

    private String describeRemoveParser() {
        return "removeParserFromCache, all parsers are null!";
    }

    /**
     * Loads, parses and builds the page named by pageParams.pageId (or the runtime file),
     * replacing pageId and jsCardParser, then applies ui_data. With isModeSwitch the view is
     * created, synchronously when the host view is detached and this is not a data update,
     * otherwise through a UI-thread post. The code then becomes PENDING, replacing any
     * UPDATE_DATA_FAILED from the data step.
     */
    private ResultCode2 loadAndParsePage(boolean isModeSwitch, boolean isSameId,
            boolean isDataUpdate, String uTraceContext, HashMap<String, Object> opMap)
            throws IOException, JSONException {
        String targetPath = pageParams.pageId;
        if (TextUtils.isEmpty(targetPath)) {
            targetPath = manifestParser.getRuntimeFile();
            String defaultPath = targetPath;
            Logger2.verbose(logTag, () -> "load default page:" + defaultPath);
        }
        byte[] pageData = getResourceLoader().load(targetPath).getBytes();
        // Null bytes mean the path has no content in the asset store. The instance keeps its
        // previous pageId and parser.
        if (pageData == null) {
            Logger2.warn(logTag, "UNEXPECTED: data is null");
            return ResultCode2.BUNDLE_PATH_INVALID;
        }
        // Set before parsing, so after a PAGE_INVALID return both pageId and jsCardParser refer to
        // the new page.
        pageId = targetPath;
        ResultCode2 resultCode = ResultCode2.OK;
        String strData = new String(pageData, StandardCharsets.UTF_8);
        jsCardParser = new JsCardParser(strData, displayInfo, resourceParser, instanceId, cardHost.getContext());
        jsCardParser.isNightMode = cardHost.isNightMode();
        jsCardParser.setDeviceType(getDefaultTemplateVersion());
        HashMap<String, String> serviceIdMap = new HashMap<>();
        serviceIdMap.put("service_id", manifestParser.getIdentifierId());
        // opMap works as an output: the caller's map receives "tags", which maps "service_id" to
        // the config's identifier.
        opMap.put("tags", serviceIdMap);
        // Reset so that a failure log shows only the message from this parse.
        jsCardParser.errorMessage = "";
        if (!jsCardParser.parsePage()) {
            Logger2.error(logTag, "UNEXPECTED: parsePage failed : " + jsCardParser.errorMessage);
            return ResultCode2.PAGE_INVALID;
        }
        if (!jsCardParser.buildCard()) {
            Logger2.error(logTag, "UNEXPECTED: buildComponent failed : " + jsCardParser.errorMessage);
            return ResultCode2.PAGE_INVALID;
        }

        // Stays true when ui_data is missing or fails to apply. It becomes false only after a
        // successful update, and view creation receives it as its initial-data flag.
        boolean isWallpaperData = true;
        if (pageParams.uiData != null) {
            if (jsCardParser.updateData(pageParams.uiData)) {
                isWallpaperData = false;
            } else {
                resultCode = ResultCode2.UPDATE_DATA_FAILED;
            }
        } else {
            Logger2.info(logTag, () -> "loadPage uiData is null");
        }
        boolean isAODData = isWallpaperData;
        // Only on Android 13 (TIRAMISU) or later, for the "notification_lg" mode at the status bar
        // or notification entrance during a same-id mode switch. It starts shadow engines on the
        // first ExpandedComponent subtree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isSameId && isModeSwitch
                && "notification_lg".equals(displayInfo.cardMode)
                && (displayInfo.cardEntrance == CardEntrance.StatusBar
                || displayInfo.cardEntrance == CardEntrance.Notification)) {
            showFirstComponentOf(ExpandedComponent.class);
        }
        Logger2.debug(logTag, () -> describeLoadPage(isModeSwitch));
        if (isModeSwitch) {
            // A detached host view on a non-data-update load builds the view on the calling
            // thread. Every other mode switch goes through the UI thread, where blocking can defer
            // it.
            if (!cardHost.getHost().isAttachedToWindow() && !isDataUpdate) {
                createViewAndUpdateInitData(isAODData, uTraceContext);
            } else {
                ThreadUtils2.runOnUI(() -> createPageOrDefer(isAODData, isDataUpdate,
                        isSameId, uTraceContext));
            }
            resultCode = ResultCode2.PENDING;
        }
        return resultCode;
    }

    /**
     * Runs on the UI thread. While blocked, it reuses any existing PendingPageData and overwrites
     * all fields, so only the most recent request survives until updateBlockViewState(false)
     * replays it.
     */
    private void createPageOrDefer(boolean isInitialData, boolean isPageChanged, boolean isFirstLoad,
            String traceContext) {
        if (blockViewUpdate) {
            pendingPage = pendingPage != null ? pendingPage : new PendingPageData();
            pendingPage.isInitialData = isInitialData;
            pendingPage.isPageChanged = isPageChanged;
            pendingPage.isFirstLoad = isFirstLoad;
            pendingPage.traceContext = traceContext;
        } else {
            createPageOnUiThread(new PendingPageData(isInitialData, isPageChanged, isFirstLoad,
                    traceContext));
        }
    }

    /**
     * Synchronous creation path. It calls createView(false, false), then updateViewDataFull with
     * hasTemplate true and isFirstPage false, then posts an OK result and sets up click handling.
     * A createView exception is logged and the data update still runs.
     */
    private void createViewAndUpdateInitData(boolean isAODData, String traceContext) {
        Logger2.debug(logTag, () -> describeCreateView(isAODData));
        try {
            try {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: createViewAndUpdateInitData#createView#"
                        + instanceId + "#" + cardHost.getSessionId());
                cardHost.getHost().createView(false, false);
                // Each branch of the inner try ends the createView trace exactly once.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } catch (Exception e) {
                Logger2.error(logTag, "GallaVel: createViewAndUpdateInitData#createView got a exception: "
                        + e.getMessage());
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            // The root receives setState(isMilestone, true, isAODData). No callback is given, so
            // the result is reported separately through handleLoadResult.
            updateViewDataFull(true, pageParams.isMilestone, isAODData, null, null, false);
            ThreadUtils2.runOnUI(() -> handleCreateViewResult(traceContext));
            setCardOperationEvent();
        } catch (Exception e) {
            // Any failure after view creation is reported to the host as UPDATE_DATA_FAILED with
            // the same trace context.
            Logger2.error(logTag, "UNEXPECTED: createViewAndUpdateInitData got a exception: "
                    + e.getMessage());
            UpdateResult result = new UpdateResult();
            result.resultCode = ResultCode2.UPDATE_DATA_FAILED;
            cardHost.getHost().handleLoadResult(result, null, new HashMap<>(), traceContext);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    private String describeCreateView(boolean isAODData) {
        return "createViewAndUpdateInitData, isInitialData=" + isAODData;
    }

    /**
     * Always reports OK. Failures reach the host through the catch paths of the creating methods
     * instead.
     */
    private void handleCreateViewResult(String traceContext) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: createViewAndUpdateInitData#handleResult#"
                + instanceId + "#" + cardHost.getSessionId());
        UpdateResult result = new UpdateResult();
        result.resultCode = ResultCode2.OK;
        cardHost.getHost().handleLoadResult(result, null,
                new HashMap<String, Object>(), traceContext);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Runs as the last queued step of createPageOnUiThread, after the view and data exist.
     */
    private void finishPageSetup() {
        setCardOperationEvent();
    }

    private String describeCreatePage(PendingPageData pendData) {
        return "createPageOnUiThread: " + cardHost.getCardData().serviceName + "#" + cardHost.getCardData().cardName
                + " isPageChanged " + pendData.isPageChanged;
    }

    private String describeModularData(PromptData uData) {
        return   "modular uData:" + uData.toString();
    }

    private String describePageData() {
        return "data = " + uiData.toString();
    }

    /**
     * Consumes a creation request. It clears pendingPage first so applyPageUpdate stops skipping
     * refreshes. A same-id request builds the view and applies data inline, then hands an
     * animation helper to updateNotificationPage. Otherwise it submits createView, the data update
     * and the OK report to the instance key in that order. Both branches queue click setup last.
     */
    private void createPageOnUiThread(PendingPageData pendingPageData) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: createPageOnUiThread#"
                + cardHost.getCardData().serviceName + "#" + cardHost.getCardData().cardName + "#"
                + pendingPageData.isPageChanged + "#" + instanceId + "#"
                + cardHost.getSessionId());
        Logger2.info(logTag, () -> describeCreatePage(pendingPageData));

        pendingPage = null;
        boolean initAODData = pendingPageData.isInitialData;
        boolean isSameId = pendingPageData.isPageChanged;
        boolean isNeedUpdateOrCreateView = pendingPageData.isFirstLoad;
        String uTraceContext = pendingPageData.traceContext;

        try {
            Runnable createView = () -> createViewOnUi(pendingPageData);
            // isSameId here is loadAndParsePage's isDataUpdate, so this branch is taken for page
            // reloads started by updatePageData.
            if (isSameId) {
                createView.run();
                // registerAnimListener returns the listener it just installed, or null when the
                // host has no listener.
                CardAnimEndListener oldListener = cardHost.getListener() != null
                        ? registerAnimListener() : null;
                cardHost.getHost().clearListeners();
                // isFirstPage is true here, so setFirstPageChangeUpdate fires when the card type
                // is not "immediate" and isNeedUpdateOrCreateView is true.
                updateViewDataFull(isNeedUpdateOrCreateView, pageParams.isMilestone,
                        initAODData, null, null, true);
                // cardView is still null when the host had no listener, so a helper is built from
                // the context and given a freshly created listener.
                if (cardView == null) {
                    cardView = new CardAnimHelper(cardHost.getContext());
                }
                CardAnimEndListener listener = oldListener != null ? oldListener
                        : createCardAnimListener();
                cardView.setAnimationEndListener(listener);
                cardHost.getHost().updateNotificationPage(cardView);
            } else {
                // Unlike the inline branch, nothing here runs immediately. The view is created
                // when the instance key's queued task runs.
                ThreadKeyRunner.runOnKey(instanceId, createView);
                updateViewData(isNeedUpdateOrCreateView, pageParams.isMilestone, initAODData);
                ThreadKeyRunner.runOnKey(instanceId, () -> handleCreatePageResult(pendingPageData));
            }
            ThreadKeyRunner.runOnKey(instanceId, () -> finishPageSetup());
        } catch (Exception e) {
            // The failure is reported to the host, and the early return ends the trace once here
            // instead of at the bottom.
            Logger2.error(logTag, "UNEXPECTED: createPageOnUiThread got a exception: "
                    + e.getMessage());
            UpdateResult result = new UpdateResult();
            result.resultCode = ResultCode2.UPDATE_DATA_FAILED;
            cardHost.getHost().handleLoadResult(result, null, new HashMap<>(), uTraceContext);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            return;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * createView's first argument is the request's same-id switch. Exceptions are only logged, so
     * queued steps after it still run.
     */
    private void createViewOnUi(PendingPageData pendingPageData) {
        try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: createPageOnUiThread#createView#"
                    + instanceId + "#" + cardHost.getSessionId());
            cardHost.getHost().createView(pendingPageData.isPageChanged, false);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        } catch (Exception e) {
            Logger2.error(logTag, "GallaVel: createPageOnUiThread#createView got a exception: "
                    + e.getMessage());
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    private void handleCreatePageResult(PendingPageData pendingPageData) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: createPageOnUiThread#handleResult#" + instanceId
                + "#" + cardHost.getSessionId());
        UpdateResult result = new UpdateResult();
        result.resultCode = ResultCode2.OK;
        cardHost.getHost().handleLoadResult(result, null,
                new HashMap<>(), pendingPageData.traceContext);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Enables card clicks when the template has a click action, or when a "media" or "media2" card
     * has a swiper click action. The enabled value is the inverse of isEntranceTriggerCardClick.
     * Otherwise it only logs and leaves the click state unchanged.
     */
    private void setCardOperationEvent() {
        Logger2.debug(logTag, () -> describeSetCardOperation());
        if (!cardHost.getCardFrontend().getPageData().hasTemplateClickAction()
                && ((!TextUtils.equals(cardHost.getCardData().category, "media")
                && !TextUtils.equals(cardHost.getCardData().category, "media2"))
                || !cardHost.getCardFrontend().getPageData().hasSwiperClickAction())) {
            Logger2.debug(logTag, () -> describeCardOperation(), defaultTag);
        } else {
            cardHost.getHost().setClickEnabled(!cardHost.getHost().
                    getCardInfo().isEntranceTriggerCardClick);
        }
    }

    private String describeCardOperation() {
        return "setCardOperationEventIfNeeded no card click event "
                + cardHost.getCardData().category + "#"
                + cardHost.getCardFrontend().getPageData().hasSwiperClickAction() + "#"
                + cardHost.getCardFrontend().getPageData().hasTemplateClickAction();
    }

    private String describeShadowDrawable() {
        return  "shadowDrawable is created already.";
    }

    private String describeOptionShow(Component compShow) {
        return "[AOD] OptionShow component level:" + compShow.getId() + ", type:" + compShow.getType();
    }

    private String describeDefaultAodLogic() {
        return "[AOD] Use default logic.";
    }

    private String describeSetCardOperation() {
        return "setCardOperationEventIfNeeded";
    }

    /**
     * Same as updateViewDataLater with no callback or result.
     */
    private void updateViewData(boolean hasTemplate, boolean isInitialData, boolean isPageChanged) {
        updateViewDataLater(hasTemplate, isInitialData, isPageChanged, null, null);
    }

    /**
     * Queued on the instance key so the update runs after tasks already submitted there, such as
     * createView.
     */
    private void updateViewDataLater(boolean hasTemplate, boolean isInitialData,
            boolean isPageChanged, ResultCallback callback, UpdateResult updateResult) {
        ThreadKeyRunner.runOnKey(instanceId, () -> updateViewDataOnUi(hasTemplate, isInitialData,
                isPageChanged, callback, updateResult));
    }

    private void updateViewDataOnUi(boolean hasTemplate, boolean isInitialData,
            boolean isPageChanged, ResultCallback callback, UpdateResult updateResult) {
        updateViewDataFull(hasTemplate, isInitialData, isPageChanged, callback, updateResult, false);
    }

    /**
     * A missing listener returns before traceBegin, so no trace is left open. In the exception
     * path the trace is ended once, at the end of the method.
     */
    private void updateViewDataFull(boolean hasTemplate, boolean isInitialData,
            boolean isPageChanged, ResultCallback callback, UpdateResult result,
            boolean isFirstPage) {
        if (cardHost.getListener() == null) {
            Logger2.warn(logTag, "updateViewData but getCardDataIntf is null");
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                "GallaVel: updateViewData#" + cardHost.getCardData().serviceName + "#"
                        + cardHost.getCardData().cardName + "#"
                        + cardHost.getCardData().category + "#"
                        + instanceId + "#"
                        + cardHost.getSessionId());
        ResultCode2 viewResult = ResultCode2.OK;
        try {
            Component root = getPageData().getRootComponent();
            // The root receives setState(isInitialData, hasTemplate, isPageChanged) and is written
            // into index 0 (the smallest key) of componentsCreated before the array goes to the
            // listener.
            root.setState(isInitialData, hasTemplate, isPageChanged);
            Logger2.debug(logTag, () -> describeUpdateViewData(hasTemplate, isFirstPage));
            getPageData().getComponentsCreated().setValueAt(0, root);
            // Cards of type "immediate" never receive setFirstPageChangeUpdate.
            if (!"immediate".equals(cardHost.getCardFrontend()
                    .getCardType())) {
                if (isFirstPage && hasTemplate) {
                    cardHost.getListener().setFirstPageChangeUpdate();
                }
            }
            cardHost.getListener().updateData(getPageData().getComponentsCreated());
        } catch (Exception e) {
            Logger2.error(logTag, "updateViewData->updateData exception: " + e);
            e.printStackTrace();
            viewResult = ResultCode2.UPDATE_DATA_FAILED;
        }
        // callback and result are always passed together, so result is non-null here. The callback
        // runs on this thread inside a nested trace, with OK or UPDATE_DATA_FAILED.
        if (callback != null) {
            result.resultCode = viewResult;
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "GallaVel: updateViewData#handleResult");
            callback.onResult(result);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private String describeBlockViewState(Boolean fromGlobal) {
        return "UpdateBlockViewState blockViewUpdate: " + fromGlobal
                + ", local blockViewUpdate" + blockViewUpdate
                + ", blockPendingData: " + pendingPage;
    }

    /**
     * The density suffix keeps images for different densities apart. The key must match
     * deleteImageCache and reloadPictures eviction.
     */
    private void updateImageCache(String res, byte[] data) {
        getPageData().cacheUriImage(res + cardHost.getDensity(), data);
    }

    private void setImageResourceFromView(ImageViewData imageRequest) {
        imageRequest.imageView.setImageResource(cardHost.isNightMode()
                ? DrawableRes.imageDefaultNight : DrawableRes.imageDefault);
    }

    /**
     * The placeholder is set on the UI thread and follows the current night mode. A request
     * without an ImageView is only logged.
     */
    private void onImageFailed(ImageViewData imageRequest) {
        if (imageRequest.imageView != null) {
            ThreadUtils2.runOnUI(() -> setImageResourceFromView(imageRequest));
        } else {
            Logger2.error(logTag, "imageFailedCallback: imgView is null");
        }
    }

    private static void setImageBitmap(ImageLoadCallback callback, Bitmap bitmap, String isSuccess) {
        callback.onBitmapReady(bitmap, isSuccess);
    }

    private static void applyModularData(ImageLoadCallback callback, UpdateResult result,
            String uTraceContext) {
        callback.onDataParsed(result.promptData, uTraceContext);
    }

    /**
     * Stores the flag. On unblock, a copy of pendingPage goes straight to createPageOnUiThread on
     * the caller's thread, bypassing createPageOrDefer, and that method clears pendingPage.
     */
    public void updateBlockViewState(Boolean blockViewUpdate) {
        Logger2.info(logTag, () -> describeBlockViewState(blockViewUpdate));
        this.blockViewUpdate = blockViewUpdate;
        // Once unblocked, replay the page that was deferred while blocked.
        if (!this.blockViewUpdate) {
            PendingPageData pending = this.pendingPage;
            if (pending != null) {
                createPageOnUiThread(new PendingPageData(pending.isInitialData, pending.isPageChanged,
                        pending.isFirstLoad, pending.traceContext));
            }
        }
    }

    /**
     * Fills manifestParser from config.json in the asset store. Without bytes the parser keeps its
     * current content, which is empty when it was just created.
     */
    private void loadConfigJson() {
        byte[] data = getResourceLoader().load("config.json").getBytes();
        if (data == null)  {
            Logger2.error(logTag, "UNEXPECTED: " + "config.json" + " not found");
            return;
        }
        String strData = new String(data, StandardCharsets.UTF_8);
        this.manifestParser.parseConfig(strData);
    }

    /**
     * Applies a shadow engine to the first created component of the given class and its children.
     */
    private void showFirstComponentOf(Class<?> cls) throws IOException, JSONException {
        SparseArray<Component> children = jsCardParser.getComponentsCreated();
        // Iterates in SparseArray key order, so "first" means the matching component with the
        // lowest key.
        for (int i = 0; i < children.size(); i++) {
            Component component = children.valueAt(i);
            if (cls.isInstance(component)) {
                applyShadowToComponents(component);
                break;
            }
        }
    }

    /**
     * Traverses the component and its children and starts a shadow engine where one is configured.
     */
    private void applyShadowToComponents(Component component) throws IOException, JSONException {
        if (component.getShadowKey() != null) {
            CoeDrawable shadowDrawable = jsCardParser.getCoeDrawables()
                    .get(component.getShadowKey());
            if (shadowDrawable != null) {
                CapsuleEngine engine = new CapsuleEngine(cardHost.getContext(), shadowDrawable,
                        logTag);
                // An existing engine is kept and only logged about. Only components without one
                // receive the new engine, which is started right away.
                if (component.getEngine() == null) {
                    component.setEngine(engine);
                    engine.start();
                } else {
                    Logger2.info(logTag, () -> describeShadowDrawable());
                }
            }
        }

        // Recurses over the whole subtree, including children of components that have no shadow
        // key.
        for (int i = 0; i < component.getChildren().size(); i++) {
            applyShadowToComponents((Component)component.getChildren().get(i));
        }
    }

    /**
     * Maps fixed ids of a text card into PromptData. The first "voice" is kept, and any "voice2"
     * overwrites it. A headset entrance gets only the voice. With a shown 6-1 div, the icon comes
     * from 0-1, the title from 1-1, and there is no message. Otherwise the title comes from 1-2,
     * the message from 2-1 falling back to 2-2, and the icon from a shown 3-3 image, else a shown
     * 3-3 lottie, else 0-1.
     */
    private PromptData parseTextUData(SparseArray<Component> componentsCreated, ImageLoadCallback loadCallback, String uTraceContext) {
        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.info(logTag, () -> describeTextInit(finalIsHeadset));
        PromptData promptData = new PromptData();

        boolean g1Flag = false;
        ImageComponent image2 = null;
        ImageComponent image1 = null;
        TextComponent title1 = null;
        TextComponent title2 = null;
        TextComponent message1 = null;
        TextComponent message2 = null;
        LottieComponent lottie2 = null;
        WidgetComponent widget2 = null;

        for (int i = 0; i < componentsCreated.size(); i++) {
            // get(keyAt(i)) returns the same value as valueAt(i). Null values are skipped.
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null) {
                continue;
            }
            String compId = comp.getId();
            String compType = comp.getType();
            // 匹配voice
            if (TextUtils.equals(compType, "voice") &&
                    TextUtils.isEmpty(promptData.voice)) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.equals(compType, "voice2")) {
                promptData.voice = comp.getValue();
            }
            // Voice matching runs before this check, so voice components without an id or type
            // still count.
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compType)) {
                continue;
            }

            // Ids are matched exactly except 6-1, which uses contains(). For example, "16-1:" also
            // matches.
            if (compId.equals("0-1:")) {
                if (compType.equals("image")) {
                    image1 = (ImageComponent) comp;
                }
                // Copies into final locals exist because lambdas capture only effectively final
                // variables, and these slots are reassigned in the loop.
                ImageComponent finalImage1 = image1;
                Logger2.debug(logTag, () -> describeImageDataG1(finalImage1));
            } else if (compId.equals("1-1:")) {
                // The previous component found for the same id is passed back to buildTextSpan
                // along with the new one.
                title1 = ViewStyleUtils.buildTextSpan(title1, comp, compType);
                TextComponent finalTitle1 = title1;
                Logger2.debug(logTag, () -> describeTitleDataG1(finalTitle1));
            } else if (compId.equals("1-2:")) {
                title2 = ViewStyleUtils.buildTextSpan(title2, comp, compType);
                TextComponent finalTitle2 = title2;
                Logger2.debug(logTag, () -> describeTitleDataG2(finalTitle2));
            } else if (compId.equals("2-1:")) {
                message1 = ViewStyleUtils.buildTextSpan(message1, comp, compType);
                TextComponent finalMessage1 = message1;
                Logger2.debug(logTag, () -> describeMessageDataG1(finalMessage1));
            } else if (compId.equals("2-2:")) {
                message2 = ViewStyleUtils.buildTextSpan(message2, comp, compType);
                TextComponent finalMessage2 = message2;
                Logger2.debug(logTag, () -> describeMessageDataG2(finalMessage2));
            } else if (compId.equals("3-3:")) {
                // Only widget, image and lottie types are kept for 3-3. The widget is logged but
                // never used in the summary.
                if (compType.equals("widget")) {
                    widget2 = (WidgetComponent) comp;
                } else if (compType.equals("image")) {
                    image2 = (ImageComponent) comp;
                } else if (compType.equals("lottie")) {
                    lottie2 = (LottieComponent) comp;
                }
                // Descriptions are built now because the slots keep changing and the lambda needs
                // fixed values.
                String imageDesc = image2 != null ? image2.toString() : "";
                String lottieDesc = lottie2 != null ? lottie2.toString() : "";
                String widgetDesc = widget2 != null ? widget2.toString() : "";
                Logger2.debug(logTag, () -> describeG2Data(imageDesc, lottieDesc, widgetDesc));
            } else if (compId.contains("6-1:") && compType.equals("div")) {
                g1Flag = comp.isShow();
            }
        }

        // A headset entrance returns before privacy mode is applied and before any bitmap is
        // loaded.
        if (isHeadset) {
            return promptData;
        }
        boolean finalG1Flag = g1Flag;
        Logger2.debug(logTag, () -> describeShowG1Template(finalG1Flag));
        if (g1Flag) {
            // With the 6-1 layout shown, no message is reported.
            message1 = null;
        } else {
            // A hidden 3-3 image is discarded so the lottie or 0-1 fallback below can apply.
            if (image2 == null || !image2.isShow()) {
                image2 = null;
            }
            // message 2-1 falls back to 2-2 when it has nothing to show
            if (message1 == null || TextUtils.isEmpty(message1.getValue())
                    && TextUtils.isEmpty(message1.getCharSequence()) || !message1.isShow()) {
                message1 = message2;
            }
            // lottie和image，二选一
            if (image2 == null) {
                if (lottie2 != null && lottie2.isShow()) {
                    setLottieImage(promptData, lottie2);
                    // The lottie is rendered into the icon now, and image1 is cleared so the image
                    // step below does not overwrite it.
                    image1 = null;
                }
            } else {
                image1 = image2;
            }
            title1 = title2;
        }

        if (image1 != null) {
            promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, image1, loadCallback, uTraceContext));
        }
        if (title1 != null) {
            // Privacy mode is applied before the text is read. A non-null char sequence wins over
            // the plain value.
            title1.setPrivacyMode(cardHost.getCardData());
            if (title1.getCharSequence() != null) {
                promptData.keyInfo = title1.getCharSequence().toString();
            } else {
                promptData.keyInfo = title1.getValue();
            }
        }
        if (message1 != null) {
            message1.setPrivacyMode(cardHost.getCardData());
            if (message1.getCharSequence() != null) {
                promptData.extraInfo = message1.getCharSequence().toString();
            } else {
                promptData.extraInfo = message1.getValue();
            }
        }
        return promptData;
    }

    private String describeTextInit(boolean isHeadset) {
        return "initTextData, isHeadset: " + isHeadset;
    }

    private String describeG2Data(String imageData, String lottieData, String widgetData) {
        return "imageDataG2=" + imageData + "lottieDataG2=" + lottieData + "widgetDataG2=" + widgetData;
    }

    /**
     * Puts the root into state (isMilestone, false, false) and builds a PromptData with the parser
     * for the card category. It stores the result in uiData, stamps the status flags and replaces
     * the icon with a mutable ARGB_8888 copy. With a tree, it copies the summary into the tree and
     * appends per-component nodes.
     */
    private PromptData parseUData(boolean isMilestone, ImageLoadCallback loadCallback, String uTraceContext, LoadResult treeNode){
        Component rootComp = getPageData().getRootComponent();
        if (rootComp == null) {
            Logger2.error(logTag, "UNEXPECTED: parseUData error: rootComp is null!");
            // Returns the previous summary, which is null if none was ever built.
            return uiData;
        }
        rootComp.setState(isMilestone, false, false);
        getPageData().getComponentsCreated().setValueAt(0, rootComp);
        SparseArray<Component> componentsCreated = getPageData().getComponentsCreated();
        // The chain of category checks must stay in step with collectTreeNodes, which dispatches
        // on the same category strings.
        if (TextUtils.equals(jsCardParser.getCategory(), "symmetry")) {
            uiData = parseSymmetryUData(componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "graphic")) {
            uiData = parseGraphicUData(componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "text")) {
            uiData = parseTextUData(componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "general")) {
            uiData = parseGeneralUData(componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "media")
                || TextUtils.equals(jsCardParser.getCategory(), "media2")) {
            // Both media categories use parseMusicUData, which returns the shared uiData object
            // itself.
            uiData = parseMusicUData(componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "modular")) {
            uiData = parseModularUData(componentsCreated, loadCallback, uTraceContext);
        } else {
            Logger2.debug(logTag, () -> describeCategory());
            uiData = parseDefaultUData(componentsCreated, loadCallback, uTraceContext);
        }
        // The status flags mirror the root state set above.
        uiData.setStatusFlags(isMilestone, false, false);
        if (uiData.getIcon() != null) {
            // copy() with the mutable flag true returns a new mutable ARGB_8888 bitmap, and the
            // summary and tree keep that copy.
            uiData.setIcon(uiData.getIcon().copy(Bitmap.Config.ARGB_8888, true));
        }
        boolean isTreeNode = treeNode != null;
        if (isTreeNode) {
            // The summary fields go into the tree before the children are collected. Child
            // collection may add image data to the tree's raw map.
            setTreeNodeData(treeNode, uiData.getVoice(), uiData.getIcon(), uiData.getKeyInfo(), uiData.getExtraInfo());
            collectTreeNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
            Logger2.debug(logTag, () -> describeTreeNodeData(treeNode));
            Logger2.debug(logTag, () -> describeTreeNodeChild(treeNode));
        }
        Logger2.debug(logTag, () -> describePageData(), defaultTag);
        return uiData;
    }

    private void setTreeNodeData(LoadResult treeNode, String voice, Bitmap icon, String keyInfo,
            String extraInfo) {
        if (treeNode != null) {
            treeNode.setVoice(voice);
            treeNode.setIcon(icon);
            treeNode.setKeyInfo(keyInfo);
            treeNode.setExtraInfo(extraInfo);
            Logger2.debug(logTag, () -> describeTreeNodeMessage(treeNode));
        }
    }

    private String describeCategory() {
        return "category is other: " + jsCardParser.getCategory();
    }

    /**
     * Creates the tree shell. Its type is the parser's category, and its root SeedlingNode copies
     * the root component's id and type. collectTreeNodes adds children later. Without a parser, an
     * untyped LoadResult with no root is returned.
     */
    private LoadResult buildTreeNodeData() {
        Logger2.debug(logTag, () -> "parse tree node data");
        LoadResult treeNode = new LoadResult();
        if (jsCardParser != null) {
            String type = jsCardParser.getCategory();
            Logger2.debug(logTag, () -> describeTreeNodeType(type));
            treeNode.setType(type);
            SeedlingNode root = new SeedlingNode();
            if (jsCardParser.getRootComponent() != null) {
                root.setId(jsCardParser.getRootComponent().getId());
                root.setType(jsCardParser.getRootComponent().getType());
            }
            treeNode.setRoot(root);
        } else {
            Logger2.debug(logTag, () -> describeParseNull());
        }
        return treeNode;
    }

    private String describeTreeNodeType(String type) {
        return "parseTreeNodeData type:" + type;
    }

    private String describeParseNull() {
        return "parse is null!";
    }

    private String describeTreeNodeData(LoadResult treeNode) {
        return "treeNodeData rawMap=" + treeNode.getRawDataMap();
    }

    private String describeTreeNodeChild(LoadResult treeNode) {
        return "treeNodeData child=" + treeNode.getRootNode().getChildren();
    }

    private String describeTreeNodeMessage(LoadResult treeNode) {
        return "treeNodeData:" + treeNode.toString();
    }

    private void collectTreeNodes(LoadResult treeNode, SparseArray<Component> componentsCreated,
            ImageLoadCallback loadCallback, String uTraceContext) {
        if (TextUtils.equals(jsCardParser.getCategory(), "symmetry")) {
            collectSymmetryNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "graphic")) {
            collectGraphicNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "text")) {
            collectTextNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "general")) {
            collectGeneralNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "media")
                || TextUtils.equals(jsCardParser.getCategory(), "media2")) {
            collectMediaNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else if (TextUtils.equals(jsCardParser.getCategory(), "modular")) {
            collectModularNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        } else {
            Logger2.debug(logTag, () -> "treeNode category is other");
            collectDefaultNodes(treeNode, componentsCreated, loadCallback, uTraceContext);
        }
    }

    /**
     * Adds a node for each listed id. All three case groups do the same thing, unlisted ids are
     * skipped, and order follows componentsCreated keys.
     */
    private void collectTextNodes(LoadResult treeNode, SparseArray<Component> componentsCreated,
            ImageLoadCallback loadCallback, String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null) {
                continue;
            }
            String compId = component.getId();
            if (compId == null) {
                continue;
            }
            switch (compId) {
                case "0:":
                case "1:":
                case "0-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "1-1:":
                case "3-1:":
                case "3-2:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "1-2:":
                case "2-1:":
                case "2-2:":
                case "2-3:":
                case "3-3:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
        }
    }

    /**
     * Adds nodes for the listed modular ids, all handled the same way. An expanded component with
     * an empty id is added under id "F1". Leading, center, trailing and card-template components
     * get type-only nodes carrying their category.
     */
    private void collectModularNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "A":
                case "A0":
                case "A1":
                case "B0":
                case "B":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "B2":
                case "D":
                case "B1":
                case "C1":
                case "C2":
                case "C3":
                case "C8":
                case "C9":
                case "D1":
                case "D7":
                case "C20":
                case "D20":
                case "D6":
                case "D18":
                case "D19":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "B3":
                case "B4":
                case "C14":
                case "C15":
                case "C16":
                case "C17":
                case "C18":
                case "C19":
                case "C24":
                case "C25":
                case "D12":
                case "D13":
                case "D14":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "C4":
                case "D2":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "C5":
                case "D3":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "C6":
                case "D4":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "C7":
                case "D5":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "C10":
                case "D8":
                case "D9":
                case "C11":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "F1":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }

            // Null ids were skipped at the top of the loop, so this only catches an empty-string
            // id.
            if (TextUtils.equals(component.getType(), "expanded") &&
                    TextUtils.isEmpty(component.getId())) {
                collectDivOrExpanded(treeNode, component, "F1", loadCallback, uTraceContext);
            }
            if (TextUtils.equals(component.getType(), "leading") ||
                    TextUtils.equals(component.getType(), "center") ||
                    TextUtils.equals(component.getType(), "trailing") ||
                    TextUtils.equals(component.getType(), "card-template")) {
                collectTreeNodeOfType(treeNode, component, loadCallback, uTraceContext, component.category);
            }
        }
    }

    /**
     * Adds a node for each listed symmetry id. All groups call collectNode the same way.
     */
    private void collectSymmetryNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "0:":
                case "1:":
                case "2-2:":
                case "2-3:":
                case "1-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "2-4:":
                case "2-5:":
                case "3-1:":
                case "3-2:":
                case "3-3:":
                case "3-4:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "0-1:":
                case "2-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "5:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
        }
    }

    /**
     * Adds a node for each listed general id, including the A0 and B0 style ids. Every group is
     * handled the same way.
     */
    private void collectGeneralNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "0:":
                case "1:":
                case "3:":
                case "A0":
                case "B0":
                case "1-1:":
                case "2-2:":
                case "2-3:":
                case "3-1:":
                case "3-3:":
                case "3-18:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "5:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "0-1:":
                case "2-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "2-4:":
                case "3-2:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "3-5:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
        }
    }

    /**
     * Default categories contribute nodes only for ids 0:, 1:, 2:, 0-1: and 3-4:.
     */
    private void collectDefaultNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "0:":
                case "1:":
                case "2:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "0-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "3-4:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
        }
    }

    /**
     * Adds a node for each listed graphic id. All groups call collectNode the same way.
     */
    private void collectGraphicNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "0:":
                case "1:":
                case "2-3:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "1-1:":
                case "1-2:":
                case "2-1:":
                case "2-2:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "0-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "3:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
        }
    }

    /**
     * Adds nodes for the listed media ids. A div with an empty id is added under id "F".
     */
    private void collectMediaNodes(LoadResult treeNode,
            SparseArray<Component> componentsCreated,  ImageLoadCallback loadCallback,
            String uTraceContext) {
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            switch (component.getId()) {
                case "0:":
                case "1:":
                case "0-1:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "1-1:":
                case "2-1:":
                case "3-1:":
                case "3-2:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "3-19:":
                case "3-20:":
                case "3-21:":
                case "3-22:":
                case "3-23:":
                case "3-24:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
                case "3-4:":
                    collectNode(treeNode, component, loadCallback, uTraceContext);
                    break;
            }
            // Null ids were skipped at the top of the loop, so this only catches an empty-string
            // id.
            if (TextUtils.equals(component.getType(), "div") &&
                    TextUtils.isEmpty(component.getId())) {
                collectDivOrExpanded(treeNode, component, "F", loadCallback, uTraceContext);
            }
        }
    }

    /**
     * Only shown components of the six listed types become children of the root node. Other types,
     * such as widget or voice, are dropped. buildNodeProps may add image data to the tree's raw
     * data map.
     */
    private void collectNode(LoadResult treeNode, Component component,
            ImageLoadCallback loadCallback, String uTraceContext) {
        if (treeNode == null || component == null || !component.isShow()) {
            return;
        }
        if (TextUtils.equals(component.getType(), "text")
                || TextUtils.equals(component.getType(), "image")
                || TextUtils.equals(component.getType(), "lottie")
                || TextUtils.equals(component.getType(), "div")
                || TextUtils.equals(component.getType(), "expanded")
                || TextUtils.equals(component.getType(), "progress")) {
            SeedlingNode seedlingNode = new SeedlingNode();
            seedlingNode.setId(component.getId());
            seedlingNode.setType(component.getType());
            seedlingNode.setProps(buildNodeProps(component, treeNode.getRawDataMap(), loadCallback, uTraceContext));
            treeNode.getRootNode().getChildren().add(seedlingNode);
        }
    }

    /**
     * The node carries only a type and props, with no id. Hidden components are dropped.
     */
    private void collectTreeNodeOfType(LoadResult treeNode, Component component,
            ImageLoadCallback loadCallback, String uTraceContext, String category) {
        if (treeNode == null || component == null || !component.isShow()) {
            return;
        }
        if (TextUtils.equals(component.getType(), "leading") ||
                TextUtils.equals(component.getType(), "center") ||
                TextUtils.equals(component.getType(), "trailing") ||
                TextUtils.equals(component.getType(), "card-template")) {
            SeedlingNode seedlingNode = new SeedlingNode();
            seedlingNode.setType(component.getType());
            seedlingNode.setProps(buildNodeProps(component, treeNode.getRawDataMap(), loadCallback, uTraceContext));
            treeNode.getRootNode().getChildren().add(seedlingNode);
        }
    }

    /**
     * The given id replaces the component's own id on the node. Only shown div or expanded
     * components are added.
     */
    private void collectDivOrExpanded(LoadResult treeNode, Component component, String id, ImageLoadCallback loadCallback,
            String uTraceContext) {
        if (treeNode == null || component == null || !component.isShow()) {
            return;
        }
        if (TextUtils.equals(component.getType(), "div") ||
                TextUtils.equals(component.getType(), "expanded")) {
            SeedlingNode seedlingNode = new SeedlingNode();
            seedlingNode.setId(id);
            seedlingNode.setType(component.getType());
            seedlingNode.setProps(buildNodeProps(component, treeNode.getRawDataMap(), loadCallback,
                    uTraceContext));
            treeNode.getRootNode().getChildren().add(seedlingNode);
        }
    }

    /**
     * Flattens a component into string props by type. Image-bearing types also load raw image data
     * and store it in rawMap under the source string. Any exception is logged, and the props
     * filled so far are returned.
     */
    private HashMap<String, String> buildNodeProps(Component component, Map<String, ImageResult> rawMap,
            ImageLoadCallback loadCallback, String uTraceContext) {
        HashMap<String, String> props = new HashMap<>();
        try {
            switch (component.getType()) {
                case "text":
                    if (component instanceof TextComponent) {
                        TextComponent text = (TextComponent) component;
                        // A color of 0 is replaced by opaque white, so the prop reads "-1", which
                        // is 0xFFFFFFFF as a signed int.
                        props.put("color", String.valueOf(text.getTextColor() == 0
                                ? Color.parseColor("#FFFFFF") : text.getTextColor()));
                        if (!text.getChildren().isEmpty()) {
                            ArrayList<HashMap<String, String>> spans = new ArrayList<>();
                            for (int i = 0; i < text.getChildren().size(); i++) {
                                HashMap<String, String> span = new HashMap<>();
                                Object child = text.getChildren().get(i);
                                if (child instanceof SpanComponent) {
                                    SpanComponent spanComponent = (SpanComponent) child;
                                    span.put("color", String.valueOf(spanComponent.getColor()));
                                    span.put("text", spanComponent.getValue());
                                    spans.add(span);
                                }
                            }
                            // Stored as the list's toString form, e.g. [{color=-16777216,
                            // text=Hi}]. Key order inside each map follows HashMap and is not
                            // fixed.
                            props.put("span", spans.toString());
                        }
                        props.put("text", text.getCharSequence() != null
                                ? text.getCharSequence().toString() : text.getValue());
                        props.put("transform-effect", text.getTransformEffect());
                        props.put("max-lines", "" + text.getMaxLines());
                        props.put("play", text.getPlay());
                        if (text.getFontSize() != null) {
                            props.put("font-size", text.getFontSize().toString());
                        }
                        props.put("font-weight", "" + text.getFontWeight());
                        props.put("marquee-repeat-limit", "" + text.getMarqueeRepeatLimit());
                        props.put("count-down-time", text.getCountDownTime());
                    }
                    break;
                case "image":
                    if (component instanceof ImageComponent) {
                        ImageComponent image = (ImageComponent) component;
                        ImageResult source = ViewDataUtils.loadImageRawData(cardHost, image.getValue(), image.nodeId,
                                loadCallback, uTraceContext, image.getId());
                        // The primary source is kept unless its type is empty, or it has an empty
                        // byte array and is not a "url". In those cases the fallback source is
                        // loaded and stored under the fallback key.
                        if (!TextUtils.isEmpty(source.getType())
                                && (source.getData() == null || source.getData().length != 0
                                || TextUtils.equals(source.getType(), "url"))) {
                            rawMap.put(image.getValue(), source);
                        } else {
                            source = ViewDataUtils.loadImageRawData(cardHost, image.getFallbackSrc(), image.nodeId,
                                    loadCallback, uTraceContext, image.getId());
                            rawMap.put(image.getFallbackSrc(), source);
                        }
                        if (image.getShapeStyle() != null) {
                            props.put("shape-style", image.getShapeStyle().toString());
                        }
                        if (image.getScaleType() != null) {
                            props.put("scale-type", image.getScaleType().toString());
                        }
                        // src comes from whichever source was kept, primary or fallback.
                        props.put("src", source.getSource());
                    }
                    break;
                case "lottie":
                    if (component instanceof LottieComponent) {
                        Component lottie = (LottieComponent) component;
                        ImageResult source = ViewDataUtils.loadImageRawData(cardHost, lottie.getValue(), lottie.nodeId,
                                loadCallback, uTraceContext, lottie.getId());
                        rawMap.put(lottie.getValue(), source);
                        if (lottie.getShapeStyle() != null) {
                            props.put("shape-style", lottie.getShapeStyle().toString());
                        }
                        props.put("src", source.getSource());
                    }
                    break;
                case "div":
                    if (component instanceof DivComponent) {
                        DivComponent div = (DivComponent) component;
                        props.put("bg-color", String.valueOf(div.getBgColor()));
                        if (!TextUtils.isEmpty(div.getBgImage())) {
                            ImageResult source = ViewDataUtils.loadImageRawData(cardHost, div.getBgImage(), div.nodeId,
                                    loadCallback, uTraceContext, div.getId());
                            rawMap.put(div.getBgImage(), source);
                            props.put("bg-image", source.getSource());
                        }
                    }
                    break;
                case "expanded":
                    if (component instanceof ExpandedComponent) {
                        ExpandedComponent expanded = (ExpandedComponent) component;
                        props.put("bg-color", String.valueOf(expanded.getBgColor()));
                        if (!TextUtils.isEmpty(expanded.bgImage)) {
                            ImageResult source = ViewDataUtils.loadImageRawData(cardHost, expanded.bgImage,
                                    expanded.nodeId, loadCallback, uTraceContext, expanded.getId());
                            rawMap.put(expanded.bgImage, source);
                            props.put("bg-image", source.getSource());
                        }
                    }
                    break;
                case "progress":
                    if (component instanceof ProgressComponent) {
                        ProgressComponent progress = (ProgressComponent) component;
                        props.put("color", progress.getColor());
                        props.put("bg-color", progress.getBgColor());
                        props.put("step", String.valueOf(progress.getStep()));
                        props.put("current-step", String.valueOf(progress.getCurrentStep()));
                        props.put("percent", String.valueOf(progress.getPercent()));
                        props.put("node-style", String.valueOf(progress.getNodeStyle()));
                        props.put("indicator-style", String.valueOf(progress.getIndicatorStyle()));
                        props.put("node-icons", String.valueOf(progress.getNodeIcons()));
                        props.put("node-labels", String.valueOf(progress.getNodeLabels()));
                        props.put("text-color", String.valueOf(progress.getTextColor()));
                        props.put("text-unSelected-color", String.valueOf(progress.getTextUnselectedColor()));
                        props.put("current-node-color", String.valueOf(progress.getCurrentNodeColor()));
                        props.put("halo-color", String.valueOf(progress.getHaloColor()));
                        props.put("halo-radius", String.valueOf(progress.getHaloRadius()));
                        props.put("progress-halo-alpha", String.valueOf(progress.getProgressHaloAlpha()));
                    }
                    break;
                case "leading":
                case "center":
                case "trailing":
                case "card-template": {
                    String category = component.category;
                    // The category prop is omitted when the component has none.
                    if (category != null) {
                        props.put("category", category);
                    }
                    break;
                }
                default:
                    break;
            }
            Logger2.debug(logTag, () -> "parseNodeProps propsMap=" + props);
        } catch (Exception e) {
            e.fillInStackTrace();
            Logger2.error(logTag, "parseNodeProps thrown exception: " + e);
        }
        return props;
    }

    /**
     * Writes keyInfo when isFirst, else extraInfo, only for a shown text with content. Otherwise
     * it logs and leaves the summary unchanged. An empty char sequence falls back to the value
     * here, unlike the category parsers, which accept any non-null char sequence.
     */
    private void setTextIntoUData(PromptData uData, TextComponent text, boolean isFirst) {
        if (!text.isShow()) {
            Logger2.error(logTag, "[setTextIntoUData] " + text.getId() + " not show!");
            return;
        }
        if (TextUtils.isEmpty(text.getCharSequence()) && TextUtils.isEmpty(text.getValue())) {
            Logger2.error(logTag, "[setTextIntoUData] " + text.getId() + "have not charSequence or value!");
            return;
        }
        text.setPrivacyMode(cardHost.getCardData());
        if (isFirst) {
            if (!TextUtils.isEmpty(text.getCharSequence())) {
                uData.keyInfo = text.getCharSequence().toString();
            } else {
                uData.keyInfo = text.getValue();
            }
        } else {
            if (!TextUtils.isEmpty(text.getCharSequence())) {
                uData.extraInfo = text.getCharSequence().toString();
            } else {
                uData.extraInfo = text.getValue();
            }
        }
    }

    /**
     * Mirrors setTextIntoUData's preconditions, so the C1, C2, C3 chain moves on to the next
     * candidate instead of writing nothing.
     */
    private boolean isTextDisplayable(TextComponent text) {
        return text.isShow()
                && (!TextUtils.isEmpty(text.getCharSequence()) || !TextUtils.isEmpty(text.getValue()));
    }

    /**
     * Casts by type string, so a component typed "image" must be an ImageComponent and "lottie" a
     * LottieComponent. Hidden or other types only log.
     */
    private void setIconIntoUData(PromptData uData, Component icon, ImageLoadCallback loadCallback, String uTraceContext) {
        if (!icon.isShow()) {
            Logger2.error(logTag, "[setIconIntoUData] " + icon.getId() + " not show!");
        } else {
            if (icon.getType().equals("image")) {
                uData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, ((ImageComponent) icon), loadCallback, uTraceContext));
            } else if (icon.getType().equals("lottie")) {
                setLottieImage(uData, (LottieComponent) icon);
            } else {
                Logger2.error(logTag, icon.getId() + " not image or lottie!");
            }
        }
    }

    /**
     * Takes the voice as other parsers do, the icon from a 0-1 image, the title from 1-1 and the
     * message from 2-2. The first 0-1 image is taken even if hidden, and a later one replaces it
     * only when shown. A headset entrance returns the voice alone.
     */
    private PromptData parseSymmetryUData(SparseArray<Component> componentsCreated, ImageLoadCallback loadCallback, String uTraceContext) {
        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.info(logTag, () -> describeSymmetryInit(finalIsHeadset));
        PromptData promptData = new PromptData();

        ImageComponent imageComponent = null;
        TextComponent title = null;
        TextComponent message = null;

        for (int i = 0; i < componentsCreated.size(); i++) {
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null) {
                continue;
            }
            String compId = comp.getId();
            String compType = comp.getType();
            // 匹配voice
            if (TextUtils.equals(compType, "voice") &&
                    TextUtils.isEmpty(promptData.voice)) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.equals(compType, "voice2")) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compType)) {
                continue;
            }

            switch (compId) {
                case "0-1:":
                    if (TextUtils.equals(compType, "image")
                            && (imageComponent == null || comp.isShow())) {
                        imageComponent = (ImageComponent) comp;
                    }
                    break;
                case "1-1:":
                    title = ViewStyleUtils.buildTextSpan(title, comp, compType);
                    break;
                case "2-2:":
                    message = ViewStyleUtils.buildTextSpan(message, comp, compType);
                    break;
            }
        }

        if (isHeadset) {
            return promptData;
        }

        // Called even when no 0-1 image was found.
        promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, imageComponent, loadCallback, uTraceContext));

        if (title != null) {
            title.setPrivacyMode(cardHost.getCardData());
            if (title.getCharSequence() != null) {
                promptData.keyInfo = title.getCharSequence().toString();
            } else {
                promptData.keyInfo = title.getValue();
            }
        }
        if (message != null) {
            message.setPrivacyMode(cardHost.getCardData());
            if (message.getCharSequence() != null) {
                promptData.extraInfo = message.getCharSequence().toString();
            } else {
                promptData.extraInfo = message.getValue();
            }
        }
        return promptData;
    }

    private String describeSymmetryInit(boolean isHeadset) {
        return "initSymmetryData, isHeadset: " + isHeadset;
    }

    /**
     * With a shown 6-1 div, the icon comes from 0-1, the title from 1-1 and the message from 2-1,
     * falling back to 2-2. Otherwise the title comes from 1-2, the message from 2-3, and the icon
     * from a shown "3:" image, else a shown "3:" lottie, else 0-1. The headset return comes after
     * this choice, so a rendered lottie icon may already be set.
     */
    private PromptData parseGraphicUData(SparseArray<Component> componentsCreated,
                                        ImageLoadCallback loadCallback, String uTraceContext) {
        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.info(logTag, () -> describeGraphicData(finalIsHeadset));
        PromptData promptData = new PromptData();

        ImageComponent image1 = null;
        ImageComponent image2 = null;
        LottieComponent lottie2 = null;
        TextComponent title1 = null;
        TextComponent title2 = null;
        TextComponent message1 = null;
        TextComponent message2 = null;
        TextComponent message3 = null;
        WidgetComponent widget2 = null;
        boolean g1Flag = false;

        for (int i = 0; i < componentsCreated.size(); i++) {
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null) {
                continue;
            }

            String compId = comp.getId();
            String compType = comp.getType();

            // 匹配voice
            if (TextUtils.equals(compType, "voice") &&
                    TextUtils.isEmpty(promptData.voice)) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.equals(compType, "voice2")) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compType)) {
                continue;
            }

            switch (compId) {
                case "0-1:":
                    if (compType.equals("image")) {
                        image1 = ((ImageComponent) comp);
                    }
                    ImageComponent finalImage1 = image1;
                    Logger2.debug(logTag, () -> describeImageDataG1(finalImage1));
                    break;
                case "1-1:":
                    title1 = ViewStyleUtils.buildTextSpan(title1, comp, compType);
                    TextComponent finalTitle1 = title1;
                    Logger2.debug(logTag, () -> describeTitleDataG1(finalTitle1));
                    break;
                case "1-2:":
                    title2 = ViewStyleUtils.buildTextSpan(title2, comp, compType);
                    TextComponent finalTitle2 = title2;
                    Logger2.debug(logTag, () -> describeTitleDataG2(finalTitle2));
                    break;
                case "2-1:":
                    message1 = ViewStyleUtils.buildTextSpan(message1, comp, compType);
                    TextComponent finalMessage = message1;
                    Logger2.debug(logTag, () -> describeMessageDataG1(finalMessage));
                    break;
                case "2-2:":
                    message2 = ViewStyleUtils.buildTextSpan(message2, comp, compType);
                    TextComponent finalMessage2 = message2;
                    Logger2.debug(logTag, () -> describeMessageDataG2(finalMessage2));
                    break;
                case "2-3:":
                    message3 = ViewStyleUtils.buildTextSpan(message3, comp, compType);
                    TextComponent finalMessage3 = message3;
                    Logger2.debug(logTag, () -> describeMessageDataG3(finalMessage3));
                    break;
                case "3:":
                    if (compType.equals("widget")) {
                        widget2 = ((WidgetComponent) comp);
                    } else if (compType.equals("image")) {
                        image2 = ((ImageComponent) comp);
                    } else if (compType.equals("lottie")) {
                        lottie2 = ((LottieComponent) comp);
                    }
                    ImageComponent finalImage = image2;
                    Logger2.debug(logTag, () -> describeImageDataG2(finalImage));
                    LottieComponent finalLottie = lottie2;
                    Logger2.debug(logTag, () -> describeLottieDataG2(finalLottie));
                    WidgetComponent finalWidget = widget2;
                    Logger2.debug(logTag, () -> describeWidgetDataG2(finalWidget));
                    break;
                case "6-1:":
                    if (compType.equals("div")) {
                        boolean isShow = comp.isShow();
                        Logger2.debug(logTag, () -> describeShowG1Template(isShow));
                        g1Flag = isShow;
                    }
                    break;
                default:
                    break;
            }
        }
        if (g1Flag) {
            // message 2-1 falls back to 2-2 when it has nothing to show
            if (message1 == null || TextUtils.isEmpty(message1.getValue())
                    && TextUtils.isEmpty(message1.getCharSequence()) || !message1.isShow()) {
                message1 = message2;
            }
        } else {
            if (image2 == null || !image2.isShow()) {
                image2 = null;
            }
            // Taken from 2-3 regardless of visibility or content.
            message1 = message3;
            // lottie和image，二选一
            if (image2 == null) {
                if (lottie2 != null && lottie2.isShow()) {
                    setLottieImage(promptData, lottie2);
                    image1 = null;
                }
            } else {
                image1 = image2;
            }
            title1 = title2;
        }

        if (isHeadset) {
            return promptData;
        }

        if (image1 != null) {
            promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, image1, loadCallback, uTraceContext));
        }

        if (title1 != null) {
            title1.setPrivacyMode(cardHost.getCardData());
            if (title1.getCharSequence() != null) {
                promptData.keyInfo = title1.getCharSequence().toString();
            } else {
                promptData.keyInfo = title1.getValue();
            }
        }

        if (message1 != null) {
            message1.setPrivacyMode(cardHost.getCardData());
            if (message1.getCharSequence() != null) {
                promptData.extraInfo = message1.getCharSequence().toString();
            } else {
                promptData.extraInfo = message1.getValue();
            }
        }
        return promptData;
    }

    private String describeGraphicData(boolean isHeadset) {
        return "initGraphicData, isHeadset: " + isHeadset;
    }

    private String describeImageDataG1(ImageComponent imageDataG1) {
        return "imageDataG1=" + (imageDataG1 != null ? imageDataG1.toString() : "");
    }

    private String describeTitleDataG1(TextComponent titleDataG1) {
        return "titleDataG1=" + (titleDataG1 != null ? titleDataG1.toString() : "");
    }

    private String describeTitleDataG2(TextComponent titleDataG2) {
        return "titleDataG2=" + (titleDataG2 != null ? titleDataG2.toString() : "");
    }

    private String describeMessageDataG1(TextComponent messageDataG1) {
        return "messageDataG1=" + (messageDataG1 != null ? messageDataG1.toString() : "");
    }

    private String describeMessageDataG2(TextComponent messageDataG2) {
        return "messageDataG2=" + (messageDataG2 != null ? messageDataG2.toString() : "");
    }

    private String describeMessageDataG3(TextComponent messageDataG3) {
        return "messageDataG3=" + (messageDataG3 != null ? messageDataG3.toString() : "");
    }

    private String describeImageDataG2(ImageComponent imageDataG2) {
        return "imageDataG2=" + (imageDataG2 != null ? imageDataG2.toString() : "");
    }

    private String describeLottieDataG2(LottieComponent lottieDataG2) {
        return "lottieDataG2=" + (lottieDataG2 != null ? lottieDataG2.toString() : "");
    }

    private String describeWidgetDataG2(WidgetComponent widgetDataG2) {
        return "widgetDataG2=" + (widgetDataG2 != null ? widgetDataG2.toString() : "");
    }

    private String describeShowG1Template(boolean isShowG1Template) {
        return "isShowG1Template=" + isShowG1Template;
    }

    /**
     * Same id scheme as parseSymmetryUData: 0-1 icon, 1-1 title, 2-2 message, and the voice rules.
     * The first 0-1 image counts even if hidden, and later ones replace it only when shown.
     */
    private PromptData parseGeneralUData(SparseArray<Component> componentsCreated, ImageLoadCallback loadCallback, String uTraceContext) {
        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.info(logTag, () -> describeGeneralData(finalIsHeadset));
        PromptData promptData = new PromptData();

        ImageComponent imageComponent = null;
        TextComponent title = null;
        TextComponent message = null;

        for (int i = 0; i < componentsCreated.size(); i++) {
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null) {
                continue;
            }
            String compId = comp.getId();
            String compType = comp.getType();
            // 匹配voice
            if (TextUtils.equals(compType, "voice") &&
                    TextUtils.isEmpty(promptData.voice)) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.equals(compType, "voice2")) {
                promptData.voice = comp.getValue();
            }
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compType)) {
                continue;
            }

            switch (compId) {
                case "0-1:":
                    if (TextUtils.equals(compType, "image")
                            && (imageComponent == null || comp.isShow())) {
                        imageComponent = (ImageComponent) comp;
                    }
                    break;
                case "1-1:":
                    title = ViewStyleUtils.buildTextSpan(title, comp, compType);
                    break;
                case "2-2:":
                    message = ViewStyleUtils.buildTextSpan(message, comp, compType);
                    break;
            }
        }

        if (isHeadset) {
            return promptData;
        }

        promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, imageComponent, loadCallback, uTraceContext));

        if (title != null) {
            title.setPrivacyMode(cardHost.getCardData());
            if (title.getCharSequence() != null) {
                promptData.keyInfo = title.getCharSequence().toString();
            } else {
                promptData.keyInfo = title.getValue();
            }
        }
        if (message != null) {
            message.setPrivacyMode(cardHost.getCardData());
            if (message.getCharSequence() != null) {
                promptData.extraInfo = message.getCharSequence().toString();
            } else {
                promptData.extraInfo = message.getValue();
            }
        }
        return promptData;
    }

    /**
     * Uses ids 0:, 1: and 2: for icon, title and message. It has no voice matching and no headset
     * check, and a later 0: image always replaces an earlier one.
     */
    private PromptData parseDefaultUData(SparseArray<Component> componentsCreated, ImageLoadCallback loadCallback, String uTraceContext) {
        PromptData promptData = new PromptData();

        ImageComponent image0 = null;
        TextComponent title = null;
        TextComponent message = null;

        for (int i = 0; i < componentsCreated.size(); i++) {
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null) {
                continue;
            }

            String compId = comp.getId();
            String compType = comp.getType();
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compType)) {
                continue;
            }
            switch (compId) {
                case "0:":
                    if (TextUtils.equals(compType, "image")) {
                        image0 = ((ImageComponent) comp);
                    }
                    break;
                case "1:":
                    title = ViewStyleUtils.buildTextSpan(title, comp, compType);
                    break;
                case "2:":
                    message = ViewStyleUtils.buildTextSpan(message, comp, compType);
                    break;
                default:
                    break;
            }
        }
        promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, image0, loadCallback, uTraceContext));

        if (title != null) {
            title.setPrivacyMode(cardHost.getCardData());
            if (title.getCharSequence() != null) {
                promptData.keyInfo = title.getCharSequence().toString();
            } else {
                promptData.keyInfo = title.getValue();
            }
        }

        if (message != null) {
            message.setPrivacyMode(cardHost.getCardData());
            if (message.getCharSequence() != null) {
                promptData.extraInfo = message.getCharSequence().toString();
            } else {
                promptData.extraInfo = message.getValue();
            }
        }

        return promptData;
    }

    private String describeGeneralData(boolean isHeadset) {
        return "initGeneralData, isHeadset: " + isHeadset;
    }

    /**
     * Runs two passes. The first reads voices, and a headset entrance returns only those. The
     * second collects A, A0, A1 and D1 candidates and the B1 and C1 to C3 text slots. The icon
     * comes from pickOptionComponent, else the fallback chain below. The title comes from B1, and
     * the body from the first displayable of C1, C2 and C3.
     */
    private PromptData parseModularUData(SparseArray<Component> componentsCreated,
            ImageLoadCallback loadCallback, String uTraceContext) {
        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.debug(logTag, () -> "initModularData, isHeadset: " + finalIsHeadset);
        PromptData promptData = new PromptData();

        // 匹配voice
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }
            if (component.getType().equals("voice") &&
                    TextUtils.isEmpty(promptData.voice)) {
                promptData.voice = component.getValue();
            }
            if (component.getType().equals("voice2")) {
                promptData.voice = component.getValue();
            }
        }

        if (isHeadset) {
            return promptData;
        }
        Map<String, List<Component>> compA = new HashMap<>();
        TextComponent b1dp = null;
        TextComponent c1dp = null;
        TextComponent c2dp = null;
        TextComponent c3dp = null;
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.get(componentsCreated.keyAt(i));
            if (component == null || component.getId() == null) {
                continue;
            }

            switch (component.getId()) {
                case "A":
                case "A0":
                case "A1":
                case "D1": {
                    // Lists keep insertion order, so findPreferredComponent can return the first
                    // shown candidate for each id.
                    List<Component> compList = compA.get(component.getId());
                    if (compList == null) {
                        compList = new ArrayList<>();
                    }
                    compList.add(component);
                    compA.put(component.getId(), compList);
                    break;
                }
                case "B1":
                    b1dp = ViewStyleUtils.buildTextSpan(b1dp, component, component.getType());
                    if (b1dp != null) {
                        // Countdown display is switched on for the B1 title.
                        b1dp.setCountDownVisible(true);
                    }
                    break;
                case "C1":
                    c1dp = ViewStyleUtils.buildTextSpan(c1dp, component, component.getType());
                    break;
                case "C2":
                    c2dp = ViewStyleUtils.buildTextSpan(c2dp, component, component.getType());
                    break;
                case "C3":
                    c3dp = ViewStyleUtils.buildTextSpan(c3dp, component, component.getType());
                    break;
                default:
                    break;
            }
        }
        // Each slot resolves to its first shown candidate, else its first candidate, else null.
        Component Ad = findPreferredComponent("A", compA);
        Component A0d = findPreferredComponent("A0", compA);
        Component D1d = findPreferredComponent("D1", compA);
        Component A1d = findPreferredComponent("A1", compA);

        TextComponent finalB1dp = b1dp;
        TextComponent finalC1dp = c1dp;
        TextComponent finalC2dp = c2dp;
        TextComponent finalC3dp = c3dp;
        Logger2.debug(logTag, () -> describeComponents(Ad, A0d, D1d, finalB1dp,
                finalC1dp, finalC2dp, finalC3dp, A1d));

        // 图片部分
        Component comp = pickOptionComponent(Ad, A0d, D1d, A1d);
        if (comp != null) {
            Logger2.debug(logTag, () -> describeOptionShow(comp));
            setIconIntoUData(promptData, comp, loadCallback, uTraceContext);
        } else {
            Logger2.debug(logTag, () -> describeDefaultAodLogic());
            // Priority: A > A0 > D1 > A1; A1 alone when A, A0 and D1 are all missing or all widgets
            if ((Ad == null) && (A0d == null) && (D1d == null) ||
                    ((Ad != null) && Ad.getType().equals("widget") &&
                    (A0d != null) && A0d.getType().equals("widget") &&
                    (D1d != null) && D1d.getType().equals("widget"))) {
                if ((A1d != null) && A1d.isShow()) {
                    if (A1d.getType().equals("image")) {
                        promptData.setIcon(ViewDataUtils.loadBitmapForData(cardHost, (ImageComponent) A1d, loadCallback, uTraceContext));
                    } else if (A1d.getType().equals("lottie")) {
                        setLottieImage(promptData, (LottieComponent) A1d);
                    } else {
                        Logger2.error(logTag, "A1 type not image or lottie!");
                    }
                } else {
                    Logger2.error(logTag, "A1 is null or A1 not show!");
                }
            } else if ((Ad != null) && Ad.isShow() && !Ad.getType().equals("widget")) {
                setIconIntoUData(promptData, Ad, loadCallback, uTraceContext);
            } else if ((A0d != null) && A0d.isShow() && !A0d.getType().equals("widget")) {
                setIconIntoUData(promptData, A0d, loadCallback, uTraceContext);
            } else if ((D1d != null) && D1d.isShow() && !D1d.getType().equals("widget")) {
                setIconIntoUData(promptData, D1d, loadCallback, uTraceContext);
            } else if ((A1d != null) && A1d.isShow() && !A1d.getType().equals("widget")) {
                setIconIntoUData(promptData, A1d, loadCallback, uTraceContext);
            } else {
                Logger2.error(logTag, "a,a0,d1 is null or gone or they are widget!");
            }
        }

        // 文本部分
        // 标题
        if (b1dp != null) {
            // B1 is passed even if hidden or empty; setTextIntoUData then only logs.
            setTextIntoUData(promptData, b1dp, true);
        }
        // 正文
        if ((c1dp != null) && isTextDisplayable(c1dp)) {
            setTextIntoUData(promptData, c1dp, false);
        } else if ((c2dp != null) && isTextDisplayable(c2dp)) {
            setTextIntoUData(promptData, c2dp, false);
        } else if ((c3dp != null) && isTextDisplayable(c3dp)) {
            setTextIntoUData(promptData, c3dp, false);
        } else {
            Logger2.error(logTag, "c1,c2,c3 is null or they are have not value!");
        }
        Logger2.debug(logTag, () -> describeModularData(promptData));

        return promptData;
    }

    /**
     * Returns the first shown component registered under the given id, else the first one.
     */
    private Component findPreferredComponent(String componentType,
            Map<String, List<Component>> compA) {
        List<Component> components = compA.get(componentType);
        if (components == null || components.isEmpty()) {
            return null;
        }
        for (Component component : components) {
            if (component.isShow()) {
                return component;
            }
        }
        // When every candidate is hidden, the first one is still returned. Callers check isShow
        // before using it.
        return components.get(0);
    }

    /**
     * 选择优先级最高的option组件
     * 优先级：A(图片/lottie) > A0(图片/lottie) > D1(图片/lottie) > A1(图片/lottie)
     */
    private Component pickOptionComponent(Component a, Component a0, Component d1, Component a1) {
        Component targetComp = null;

        // Within each slot, lottie is tested before image. instanceof is false for null, so a
        // missing slot falls through to the next one.
        if (a instanceof com.oplus.ule.lite.components.LottieComponent
                 && a.isShow()
                && ((com.oplus.ule.lite.components.LottieComponent) a).isOptionShow()) {
            targetComp = a;
        } else if (a instanceof com.oplus.ule.lite.components.ImageComponent
                && a.isShow()
                && ((com.oplus.ule.lite.components.ImageComponent) a).isOptionShow()) {
            targetComp = a;
        } else if (a0 instanceof com.oplus.ule.lite.components.LottieComponent
                && a0.isShow()
                && ((com.oplus.ule.lite.components.LottieComponent) a0).isOptionShow()) {
            targetComp = a0;
        } else if (a0 instanceof com.oplus.ule.lite.components.ImageComponent
                && a0.isShow()
                && ((com.oplus.ule.lite.components.ImageComponent) a0).isOptionShow()) {
            targetComp = a0;
        } else if (d1 instanceof com.oplus.ule.lite.components.LottieComponent
                && d1.isShow()
                && ((com.oplus.ule.lite.components.LottieComponent) d1).isOptionShow()) {
            targetComp = d1;
        } else if (d1 instanceof com.oplus.ule.lite.components.ImageComponent
                && d1.isShow()
                && ((com.oplus.ule.lite.components.ImageComponent) d1).isOptionShow()) {
            targetComp = d1;
        } else if (a1 instanceof com.oplus.ule.lite.components.LottieComponent
                && a1.isShow()
                && ((com.oplus.ule.lite.components.LottieComponent) a1).isOptionShow()) {
            targetComp = a1;
        } else if (a1 instanceof com.oplus.ule.lite.components.ImageComponent
                && a1.isShow()
                && ((com.oplus.ule.lite.components.ImageComponent) a1).isOptionShow()) {
            targetComp = a1;
        }

        return targetComp;
    }

    /**
     * Returns the shared uiData object, creating it when null, rather than a fresh PromptData, so
     * earlier summary fields stay in it. Only a headset entrance refreshes the voice, and every
     * other entrance returns it as is.
     */
    private PromptData parseMusicUData(SparseArray<Component> componentsCreated,
            ImageLoadCallback loadCallback, String uTraceContext) {
        Logger2.debug(logTag, () -> describeMusicData(componentsCreated, uTraceContext));
        if (uiData == null) {
            uiData = new PromptData();
        }

        boolean isHeadset = displayInfo.cardEntrance == CardEntrance.HEADSET;
        boolean finalIsHeadset = isHeadset;
        Logger2.debug(logTag , () -> describeMusicInit(finalIsHeadset));

        if (!isHeadset) {
            return uiData;
        }
        // 匹配voice和voice2
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component comp = componentsCreated.get(componentsCreated.keyAt(i));
            if (comp == null || comp.getId() == null) {
                continue;
            }
            // Like the other parsers, the first "voice" is kept unless a "voice2" overwrites it.
            if (comp.getType().equals("voice") && TextUtils.isEmpty(uiData.voice)) {
                uiData.voice = comp.getValue();
            }
            if (comp.getType().equals("voice2")) {
                uiData.voice = comp.getValue();
            }
        }
        return uiData;
    }

    private String describeMusicData(SparseArray<Component> componentsCreated, String uTraceContext) {
        return "initMusicData===>componentsCreated" + componentsCreated + "jsonData===>" + uTraceContext;
    }

    private String describeMusicInit(boolean isHeadset) {
        return "initMusicData, isHeadset: " + isHeadset;
    }

    /**
     * Draws a JSON lottie composition into an ARGB_8888 bitmap of its intrinsic size and sets it
     * as the icon. Non-".json" values, a null stream or a failed composition leave the icon
     * unchanged.
     */
    private void setLottieImage(PromptData promptData, LottieComponent lottieComponent) {
        // Opened before the empty-value check. The finally block still closes it on that early
        // return.
        InputStream inputStream = cardHost.getSource().load(lottieComponent.getValue()).openStream();
        try {
            if (TextUtils.isEmpty(lottieComponent.getValue())) {
                return;
            }
            if (lottieComponent.getValue().endsWith(jsonSuffix) && inputStream != null) {
                LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(
                        inputStream, null);
                if (result.getValue() != null) {
                    LottieDrawable drawable = new LottieDrawable();
                    drawable.setComposition(result.getValue());
                    drawable.setProgress(drawable.getMaxFrame());
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    // A zero intrinsic width or height makes createBitmap throw
                    // IllegalArgumentException, which the catch below logs.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(bitmapCanvas);
                    promptData.setIcon(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(logTag, "setLottieImage error message =" + e.getMessage());
        } finally {
            // The stream is closed on every path, and a close failure is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
