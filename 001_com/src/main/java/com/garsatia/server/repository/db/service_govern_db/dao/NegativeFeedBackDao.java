package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for negative feedback rows.
 */
public interface NegativeFeedBackDao {
    /**
     * Returns the row id of the inserted feedback.
     */
    long insertFeedBack(@NotNull NegativeFeedBackEntity negativeFeedBackEntity);

    @Nullable
    List<NegativeFeedBackEntity> getAll();

    @Nullable
    List<NegativeFeedBackEntity> getByIdList(@NotNull List<Integer> idList);

    @Nullable
    List getByTypeAndName(int type, @NotNull String name);

    @Nullable
    List getByIds(@NotNull ArrayList ids);

    @Nullable
    List<NegativeFeedBackEntity> getBySubDomain(@NotNull String subDomain);

    /**
     * deleteByIds and updateFeedBacks take entities and return the number of rows affected.
     */
    int deleteByIds(@NotNull ArrayList entities);

    int updateFeedBacks(@NotNull ArrayList entities);
}
