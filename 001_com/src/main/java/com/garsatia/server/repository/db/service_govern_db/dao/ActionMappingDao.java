package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.ActionMapping;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO for the action_mapping table. The read returns null when the result can be null, and insert
 * returns the row ids.
 */
public interface ActionMappingDao {
    void clear();

    int countActionMappings();

    @Nullable
    List<ActionMapping> getAllActionMappings();

    @NotNull
    long[] insertActionMappings(@NotNull List<ActionMapping> list);
}
