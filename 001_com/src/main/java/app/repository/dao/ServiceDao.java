/*
 * Declares read access to service entities: counts and lookups by service id, full listings of
 * entities, ids and keys, and card-bearing ServiceWithCards views looked up by service id, package
 * names, or name.
 */
package app.repository.dao;

import app.service.entity.ServiceEntity;
import app.service.entity.ServiceWithCards;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceDao {

    int countByServiceId(@NotNull String serviceId);

    @NotNull
    List<ServiceWithCards> getAllCardInfos();

    @NotNull
    List<String> getAllServiceKeys();

    @NotNull
    List<String> getAllServiceIds();

    @NotNull
    List<ServiceEntity> getAllEntities();

    @Nullable
    ServiceEntity getEntityByServiceId(@NotNull String serviceId);

    /**
     * Returns the service together with its cards for one id, or null when the lookup finds
     * nothing.
     */
    @Nullable
    ServiceWithCards getCardInfoByServiceId(@NotNull String serviceId);

    @NotNull
    List<ServiceWithCards> getCardInfosByPackageNames(@NotNull List<String> packageNames);
    @NotNull
    List<ServiceWithCards> getCardInfosByServiceIds(@NotNull List<String> serviceIds);
    @NotNull
    List<ServiceWithCards> getCardInfosByName(@NotNull String name);
    @NotNull
    List<ServiceEntity> getByServiceIds(@NotNull ArrayList<String> serviceIds);
    @NotNull
    List<Long> getByPackageNames(@NotNull ArrayList<ServiceEntity> entities);
}
