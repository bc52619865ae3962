/*
 * Singleton of fixed scene settings, all set once when INSTANCE is created during class loading.
 * It holds display-state codes taken from GroupCardDisplayState ordinals, scene ids, a content
 * provider Uri, id filter lists and card type lists. Getters return the stored objects directly,
 * so every caller sees the same list instances.
 */
package garsatia.appplugin.groupcard.scene;

import android.net.Uri;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import garsatia.app.groupcard.GroupCardDisplayState;

public final class SceneConfig {
    public static final SceneConfig INSTANCE = new SceneConfig();

    /**
     * Set by a field initializer, which runs before the constructor body that fills the other
     * state fields. Each state is the enum ordinal widened to long, so reordering the
     * GroupCardDisplayState constants changes these codes.
     */
    private final long stateNotDisplayed = GroupCardDisplayState.NOT_DISPLAYED.ordinal();

    private final List sceneIds;

    private final Uri providerUri;

    private final List excludedIds;

    private final List unsupportedIds;

    private final List cardTypes;

    private final List extraTypes;

    private final Pair typePair;

    private final List destinationTags;

    private final long stateNoPermission;
    private final long stateNoService;
    private final long statePrivacy;
    private final long stateAdviceOff;
    private final long stateNotEmpty;

    private SceneConfig() {
        this.stateNotEmpty = GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW.ordinal();
        this.statePrivacy = GroupCardDisplayState.SHOW_PRIVACY_VIEW.ordinal();
        this.stateAdviceOff = GroupCardDisplayState.SHOW_ADVICE_OFF_VIEW.ordinal();
        this.stateNoService = GroupCardDisplayState.SHOW_NO_SERVICE_VIEW.ordinal();
        this.stateNoPermission = GroupCardDisplayState.SHOW_NO_PERMISSION_VIEW.ordinal();
        // Elements are boxed as Long, so a lookup must use a long: contains(200714L) is true, but
        // contains(200714) boxes an Integer and returns false.
        this.sceneIds = CollectionsKt.listOf(200714L, 200649L);
        this.providerUri = Uri.parse("content://com.oplus.metis.scene_data_provider");
        this.excludedIds = CollectionsKt.listOf("-10", "-11");
        // Contains both excludedIds entries plus two more, so any excluded id is also unsupported.
        this.unsupportedIds = CollectionsKt.listOf("-10", "-11", "536877205", "536873841");
        // Matching is by exact string, so "536871060" does not match "53687106002", nor the
        // reverse.
        this.cardTypes = CollectionsKt.listOf(
                "536871060",
                "268435464",
                "53687106002",
                "536871223",
                "53687122302",
                "536871154",
                "53687115402",
                "536878480",
                "53687848002",
                "536878110",
                "536878508",
                "53687850802"
        );
        this.extraTypes = CollectionsKt.listOf("536877097", "536877738");
        // Pairs the very list objects stored in cardTypes and extraTypes, not copies, so the pair
        // and the getters return the same lists.
        this.typePair = new Pair(this.cardTypes, this.extraTypes);
        this.destinationTags = CollectionsKt.listOf("72-48FOR_DESTINATION", "24-0FOR_DESTINATION");
    }

    public final List getDestinationTags() {
        return this.destinationTags;
    }

    public final List getExcludedIds() {
        return this.excludedIds;
    }

    public final List getCardTypes() {
        return this.cardTypes;
    }

    public final List getSceneIds() {
        return this.sceneIds;
    }

    public final List getUnsupportedIds() {
        return this.unsupportedIds;
    }

    public final Pair getTypePair() {
        return this.typePair;
    }

    public final long getAdviceOffState() {
        return this.stateAdviceOff;
    }

    public final long getNotEmptyState() {
        return this.stateNotEmpty;
    }

    public final long getNoPermissionState() {
        return this.stateNoPermission;
    }

    public final long getNoServiceState() {
        return this.stateNoService;
    }

    public final long getPrivacyState() {
        return this.statePrivacy;
    }

    public final Uri getProviderUri() {
        return this.providerUri;
    }
}
