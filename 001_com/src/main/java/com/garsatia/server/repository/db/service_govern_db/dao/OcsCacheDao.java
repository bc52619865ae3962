/*
 * Declares the storage for OcsCacheData: insert a list and get a long array back, read the entries
 * for a list of package names, and delete by a list of strings.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OcsCacheDao {
    void deleteOcsCaches(@NotNull ArrayList<String> arrayList);

    @NotNull
    List<OcsCacheData> getOcsCachesByPkgs(@NotNull List<String> list);

    @NotNull
    long[] insertOcsCaches(@NotNull ArrayList<OcsCacheData> arrayList);
}
