/*
 * Declares the queries and updates for service switch rows, selected by sub-domain, brand code,
 * brand name or package name. Results come back either as entity lists or as raw Cursors for
 * callers that read columns directly. Updates return an int count. The default method builds a
 * lookup over many sub-domains from repeated single-sub-domain calls. It therefore works with
 * whatever implementation supplies getBySubDomain.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

import java.util.ArrayList;
import java.util.List;


public interface ServiceSwitchDao {
    int updateBrandSwitch(int brandSwitch, String brandCode);

    int getSubDomainSwitch(String subDomain);

    List<String> getAllSubDomainNames();

    List<String> getAllSubDomains();

    List<ServiceSwitchEntity> getAllSwitches();

    List<String> getSubDomainsByBrandCode(String brandCode);

    List<ServiceSwitchEntity> getByBrandCode(String brandCode);

    List<ServiceSwitchEntity> getBySubDomains(ArrayList<String> subDomains);

    List<ServiceSwitchEntity> getBySubDomain(String subDomain);

    /** The switches of each of the sub-domains (null ones skipped), in their order. */
    default List<ServiceSwitchEntity> queryBySubDomains(List<String> subDomains) {
        // The result starts empty, so an empty input list returns an empty list without any query
        // being run.
        List<ServiceSwitchEntity> result = new java.util.ArrayList<>();
        // Copying into a LinkedHashSet drops repeated sub-domains but keeps the order in which
        // each first appears, so every distinct name is queried once. For example, [a, b, a, null]
        // queries a, then b, and skips the null. A null list throws NullPointerException here.
        for (String subDomain : new java.util.LinkedHashSet<>(subDomains)) {
            if (subDomain != null) {
                result.addAll(getBySubDomain(subDomain));
            }
        }
        return result;
    }

    List<ServiceSwitchEntity> getEnabledByBrandCode(String brandCode);

    long[] insertAll(List<ServiceSwitchEntity> entities);

    List<ServiceSwitchEntity> getAll();

    int updateCloseEntry(int closeEntry, String brandName);

    int hideSwitch(String subDomain, String brandCode);

    Cursor queryCursorBySupportEntryAndSubDomain(int supportEntry, String subDomain);

    Cursor queryCursorAll();

    Cursor queryCursorBySubDomain(String subDomain);

    Cursor queryCursorAllSwitches();

    Cursor getBrandAndSubdomainSwitch(String brandCode, String subDomain);

    Cursor getSwitchByPackageName(String packageName);

    Cursor queryCursorAllEnabled();

    /**
     * The list argument takes a whole set of values in one call, next to the single sub-domain.
     */
    int updateSwitch(int value, String subDomain, List<String> list);

    Cursor queryCursorBySupportEntry(int supportEntry);

    Cursor queryCursorByIds(ArrayList<String> ids);

    Cursor queryCursorByBrand(String brandName);

    int updateSubdomainEnable(int subdomainEnable, ArrayList<String> subDomains);

    int updateSwitchEntity(ServiceSwitchEntity serviceSwitchEntity);

    void deleteByIds(ArrayList<ServiceSwitchEntity> ids);

    int updateSubDomainSwitch(int subDomainSwitch, String subDomain);
}
