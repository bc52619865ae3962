package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity;

import java.util.ArrayList;
import java.util.List;


/**
 * Data access for negative feedback rows.
 */
public interface NegativeFeedBackDao {
    /**
     * Returns the row id of the inserted feedback.
     */
    long insertFeedBack(NegativeFeedBackEntity negativeFeedBackEntity);

    List<NegativeFeedBackEntity> getAll();

    List<NegativeFeedBackEntity> getByIdList(List<Integer> idList);

    List<NegativeFeedBackEntity> getByTypeAndName(int type, String name);

    List<NegativeFeedBackEntity> getByIds(ArrayList<String> ids);

    List<NegativeFeedBackEntity> getBySubDomain(String subDomain);

    /**
     * deleteByIds and updateFeedBacks take entities and return the number of rows affected.
     */
    int deleteByIds(ArrayList<String> entities);

    int updateFeedBacks(ArrayList<String> entities);
}
