/*
 * Declares how negative feedback entities are stored and read back. Rows are inserted one at a
 * time and looked up by reason, by service id or by both. The list parameters let one call cover
 * several reasons, services or instances.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity;

import java.util.ArrayList;
import java.util.List;


public interface NegativeFeedBackDao {
    long insertFeedBack(NegativeFeedBackEntity negativeFeedBackEntity);

    List<NegativeFeedBackEntity> getAll();

    List<NegativeFeedBackEntity> getByReasons(List<Integer> reasons);

    List<NegativeFeedBackEntity> getByReasonAndServiceId(int feedbackReason, String serviceId);

    /**
     * This method and both delete methods take an ArrayList, not any List, so callers must pass
     * that concrete type.
     */
    List<NegativeFeedBackEntity> getByServiceIds(ArrayList<String> serviceIds);

    List<NegativeFeedBackEntity> getByServiceId(String serviceId);

    /**
     * deleteByInstanceIds and deleteByServiceIds take ids and return the number of rows affected.
     */
    int deleteByInstanceIds(ArrayList<String> instanceIds);

    int deleteByServiceIds(ArrayList<String> serviceIds);
}
