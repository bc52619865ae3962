/*
 * Keeps a reference to the deletion list and prints its toString on invoke, so changes made to the
 * list before then show up in the message.
 */
package com.garsatia.server.content.scan;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class DeleteListLog implements Function0 {
    public final List deleteList;

    public DeleteListLog(ArrayList deleteList) {
        this.deleteList = deleteList;
    }

    @Override
    public final Object invoke() {
        return "deleteList = " + deleteList;
    }
}
