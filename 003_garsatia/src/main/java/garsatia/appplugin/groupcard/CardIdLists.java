/*
 * Holds three fixed lists of card id strings in a singleton, and fills them once, in the static
 * block, when the class is first loaded. The block builds the unstacked list, then the stacked
 * list, then the combined list. getAllCardIds is the only public way to reach any of them. The
 * combined list holds the same 32 strings as the other two together, with their blocks
 * interleaved. An id added to either smaller list therefore has to be added to the combined list
 * by hand as well.
 */
package garsatia.appplugin.groupcard;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class CardIdLists {
    /**
     * Shared instance. It carries no state of its own, because every list is a static field.
     */
    public static final CardIdLists INSTANCE = new CardIdLists();

    private static final List unstackCardIds;
    private static final List stackCardIds;
    /**
     * Built with arrayListOf, so it can be changed in place, and every caller shares this one list
     * object.
     */
    private static final ArrayList allCardIds;

    private CardIdLists() {
    }

    /**
     * Returns the live list, not a copy. A caller that adds or removes ids changes the list for
     * every other caller.
     */
    public final ArrayList getAllCardIds() {
        return allCardIds;
    }

    static {
        unstackCardIds = CollectionsKt.listOf(
                "536872751",
                "536872752",
                "536872753",
                "536872754",
                "536877081",
                "536877082",
                "536877083",
                "536877084",
                "536877085",
                "536877086",
                "536877087",
                "536877088",
                "536877089",
                "536877090");

        stackCardIds = CollectionsKt.listOf(
                "536873199",
                "536873198",
                "536873197",
                "536873196",
                "536873195",
                "536873194",
                "536877071",
                "536877072",
                "536877073",
                "536877074",
                "536877075",
                "536877076",
                "536877077",
                "536877078",
                "536877079",
                "536877080",
                "536878557",
                "536878558");

        allCardIds = CollectionsKt.arrayListOf(
                "536872751",
                "536872752",
                "536872753",
                "536872754",
                "536873199",
                "536873198",
                "536873197",
                "536873196",
                "536873195",
                "536873194",
                "536877081",
                "536877082",
                "536877083",
                "536877084",
                "536877085",
                "536877086",
                "536877087",
                "536877088",
                "536877089",
                "536877090",
                "536877071",
                "536877072",
                "536877073",
                "536877074",
                "536877075",
                "536877076",
                "536877077",
                "536877078",
                "536877079",
                "536877080",
                "536878557",
                "536878558");
    }
}
