/*
 * Encodes an update to a SeedlingCard as non-null bytes; the update JSON and options may be null,
 * and a JSONException can propagate to the caller.
 */
package com.oplus.pantanal.seedling.update;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public interface CardUpdater {
    @NotNull
    byte[] encodeUpdate(@NotNull SeedlingCard card, @Nullable JSONObject update, @Nullable SeedlingCardOptions options) throws JSONException;
}
