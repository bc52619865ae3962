/*
 * Holds fixed groups of numeric error codes written as decimal strings: two separate groups and a
 * combined list that contains every code from both. A singleton exposes each group through a
 * getter. The lists are built once when the class loads, so every call returns the same instance.
 */
package app.remoteviews;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ErrorCodeLists {
    private ErrorCodeLists() {
    }

    public static final ErrorCodeLists INSTANCE = new ErrorCodeLists();

    /**
     * Entries are strings, so a membership test needs the code in exactly this decimal text form.
     */
    private final static List<String> FIRST_CODES = CollectionsKt.listOf(new String[]{
            "536872751", "536872752", "536872753", "536872754",
            "536877081", "536877082", "536877083", "536877084",
            "536877085", "536877086", "536877087", "536877088",
            "536877089", "536877090", "536878563"
    });

    private final static List<String> SECOND_CODES = CollectionsKt.listOf(new String[]{
            "536878557", "536878558", "536873194", "536873195",
            "536873196", "536873197", "536873198", "536873199",
            "536877071", "536877072", "536877073", "536877074",
            "536877075", "536877076", "536877077", "536877078",
            "536877079", "536877080"
    });

    /**
     * A mutable ArrayList, unlike the other two; getAllCodes hands out this one shared instance,
     * so a change made by any caller is seen by all.
     */
    private final static ArrayList<String> ALL_CODES = CollectionsKt.arrayListOf(new String[]{
            "536872751", "536872752", "536872753", "536872754",
            "536873194", "536873195", "536878557", "536878558",

            "536873196", "536873197", "536873198", "536873199",
            "536877081", "536877082", "536877083", "536877084",
            "536877085", "536877086", "536877087", "536877088",
            "536877089", "536877090",
            "536873199",

            "536877071", "536877072", "536877073", "536877074",
            "536877075", "536877076", "536877077", "536877078",
            "536877079", "536877080",

            "536878563"
    });


    public final List<String> getFirstCodes() {
        return FIRST_CODES;
    }

    public final List<String> getSecondCodes() {
        return SECOND_CODES;
    }

    public final ArrayList<String> getAllCodes() {
        return ALL_CODES;
    }
}
