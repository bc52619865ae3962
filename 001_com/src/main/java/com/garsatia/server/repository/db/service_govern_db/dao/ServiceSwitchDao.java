package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for service switch rows. Methods that return Cursor hand ownership to the caller,
 * who must close it.
 */
public interface ServiceSwitchDao {
    int countByIdAndName(int id, @NotNull String name);

    int deleteBySubDomain(@NotNull String subDomain);

    @Nullable
    List<String> getAllSubDomainNames();

    @Nullable
    List<String> getAllSubDomains();

    @Nullable
    List getAllSwitches();

    @Nullable
    List<String> getBrandCodesByName(@NotNull String brandName);

    @Nullable
    List<ServiceSwitchEntity> getByBrandName(@NotNull String brandName);

    /**
     * The list is untyped, so the element type is not checked at compile time.
     */
    @Nullable
    List getByPackageNames(@NotNull ArrayList packageNames);

    @Nullable
    List<ServiceSwitchEntity> getBySubDomain(@NotNull String subDomain);

    @Nullable
    List<ServiceSwitchEntity> getByServiceId(@NotNull String serviceId);

    /**
     * Returns one row id per entity, in the same order as the input list.
     */
    @NotNull
    long[] insertAll(@NotNull List<ServiceSwitchEntity> entities);

    @NotNull
    List<ServiceSwitchEntity> getAll();

    int updateCloseEntry(int closeEntry, @NotNull String brandName);

    int updateBrandSwitch(@NotNull String brandCode, @NotNull String subDomain);

    /**
     * Nullable cursors may come back as null. Callers must check for null before reading.
     */
    @Nullable
    Cursor queryCursorByIdAndSubDomain(int id, @NotNull String subDomain);

    @Nullable
    Cursor queryCursorAll();

    @Nullable
    Cursor queryCursorBySubDomain(@NotNull String subDomain);

    @Nullable
    Cursor queryCursorAllSwitches();

    @Nullable
    Cursor getBrandAndSubdomainSwitch(@NotNull String brandCode, @NotNull String subDomain);

    @Nullable
    Cursor getSwitchByPackageName(@NotNull String packageName);

    @Nullable
    Cursor queryCursorAllEnabled();

    /**
     * The meaning of list is set by the implementation; the caller supplies it together with a
     * value and a subDomain.
     */
    int updateSwitch(int value, @NotNull String subDomain, @NotNull List list);

    @Nullable
    Cursor queryCursorById(int id);

    @Nullable
    Cursor queryCursorByIds(@NotNull ArrayList ids);

    @Nullable
    Cursor queryCursorByBrand(@NotNull String brandName);

    int updateByIds(int value, @NotNull ArrayList ids);

    int updateSwitchEntity(@NotNull ServiceSwitchEntity serviceSwitchEntity);

    /**
     * Returns nothing, so callers cannot learn how many rows were removed.
     */
    void deleteByIds(@NotNull ArrayList ids);

    int deleteByIdAndSubDomain(int id, @NotNull String subDomain);
}
