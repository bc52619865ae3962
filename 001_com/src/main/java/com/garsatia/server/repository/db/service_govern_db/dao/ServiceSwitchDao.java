package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

import java.util.ArrayList;
import java.util.List;


/**
 * Data access for service switch rows. Methods that return Cursor hand ownership to the caller,
 * who must close it.
 */
public interface ServiceSwitchDao {
    int countByIdAndName(int id, String name);

    int deleteBySubDomain(String subDomain);

    List<String> getAllSubDomainNames();

    List<String> getAllSubDomains();

    List<ServiceSwitchEntity> getAllSwitches();

    List<String> getBrandCodesByName(String brandName);

    List<ServiceSwitchEntity> getByBrandName(String brandName);

    /**
     * The list is untyped, so the element type is not checked at compile time.
     */
    List<ServiceSwitchEntity> getByPackageNames(ArrayList<String> packageNames);

    List<ServiceSwitchEntity> getBySubDomain(String subDomain);

    /** The switches of each of the sub-domains (null ones skipped), in their order. */
    default List<ServiceSwitchEntity> queryBySubDomains(List<String> subDomains) {
        List<ServiceSwitchEntity> result = new java.util.ArrayList<>();
        for (String subDomain : new java.util.LinkedHashSet<>(subDomains)) {
            if (subDomain != null) {
                result.addAll(getBySubDomain(subDomain));
            }
        }
        return result;
    }

    List<ServiceSwitchEntity> getByServiceId(String serviceId);

    /**
     * Returns one row id per entity, in the same order as the input list.
     */
    long[] insertAll(List<ServiceSwitchEntity> entities);

    List<ServiceSwitchEntity> getAll();

    int updateCloseEntry(int closeEntry, String brandName);

    int updateBrandSwitch(String brandCode, String subDomain);

    /**
     * Nullable cursors may come back as null. Callers must check for null before reading.
     */
    Cursor queryCursorByIdAndSubDomain(int id, String subDomain);

    Cursor queryCursorAll();

    Cursor queryCursorBySubDomain(String subDomain);

    Cursor queryCursorAllSwitches();

    Cursor getBrandAndSubdomainSwitch(String brandCode, String subDomain);

    Cursor getSwitchByPackageName(String packageName);

    Cursor queryCursorAllEnabled();

    /**
     * The meaning of list is set by the implementation; the caller supplies it together with a
     * value and a subDomain.
     */
    int updateSwitch(int value, String subDomain, List<String> list);

    Cursor queryCursorById(int id);

    Cursor queryCursorByIds(ArrayList<String> ids);

    Cursor queryCursorByBrand(String brandName);

    int updateByIds(int value, ArrayList<String> ids);

    int updateSwitchEntity(ServiceSwitchEntity serviceSwitchEntity);

    /**
     * Returns nothing, so callers cannot learn how many rows were removed.
     */
    void deleteByIds(ArrayList<ServiceSwitchEntity> ids);

    int deleteByIdAndSubDomain(int id, String subDomain);
}
