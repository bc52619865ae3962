/*
 * Declares the access contract for NordeViaEntity service records: whole-set reads, batch insert
 * and upsert that return long arrays, lookups by one service id or a list of them, and updates
 * that set switch, type, status and deletion marks on one id or many. Getters annotated Nullable
 * may yield null, so callers must check their results before use.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.entry.NordeViaEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NordeViaDao {
    List<NordeViaEntity> getAllServices();

    @NotNull
    List<NordeViaEntity> getAllEntities();

    @NotNull
    long[] insertAll(List<NordeViaEntity> entities);

    @NotNull
    long[] upsertAll(List<NordeViaEntity> entities);

    int getSwitchByServiceId(String serviceId);

    int deleteByServiceIds(List<String> serviceIds);

    int updateEntity(NordeViaEntity entity);

    @Nullable
    NordeViaEntity findByServiceId(String serviceId);

    @Nullable
    List<NordeViaEntity> findByServiceIds(List<String> serviceIds);

    @Nullable
    List<String> findPrivilegedServiceIds();

    @Nullable
    List<NordeViaEntity> findByIds(ArrayList<String> serviceIds);

    int unmarkDeletedByIds(ArrayList<String> serviceIds);

    /**
     * Call sites must keep the order of closeEntry, serviceSwitch and serviceId as declared.
     */
    int updateSwitch(int closeEntry, int serviceSwitch, String serviceId);

    int markThirdTypeByIds(ArrayList<String> serviceIds);

    int switchOnByIds(ArrayList<String> serviceIds);

    int updateServiceTypeByIds(int serviceType, ArrayList<String> serviceIds);

    /**
     * status and flag come before the id list; both are ints, so swapping them still compiles but
     * writes the wrong values.
     */
    int updateStatusForIds(int status, int flag, ArrayList<String> serviceIds);

    int markDeletedByServiceId(String serviceId);

    int deleteByServiceId(String serviceId);
}
