package app.repository.dao;

import app.service.entity.ServiceEntity;
import app.service.entity.ServiceWithCards;

import java.util.ArrayList;
import java.util.List;


/**
 * Room DAO for service_entity rows and their cards, queried by service id, package name or name.
 */
public interface ServiceDao {

    int countByServiceId(String serviceId);

    List<ServiceWithCards> getAllCardInfos();

    List<String> getAllServiceKeys();

    List<String> getAllServiceIds();

    List<ServiceEntity> getAllEntities();

    ServiceEntity getEntityByServiceId(String serviceId);

    ServiceWithCards getCardInfoByServiceId(String serviceId);

    List<ServiceWithCards> getCardInfosByPackageNames(List<String> packageNames);
    List<ServiceWithCards> getCardInfosByServiceIds(List<String> serviceIds);
    List<ServiceWithCards> getCardInfosByName(String name);
    /**
     * getByServiceIds reads the rows of the given ids; getByPackageNames inserts the entities and
     * returns their row ids.
     */
    List<ServiceEntity> getByServiceIds(ArrayList<String> serviceIds);
    List<Long> getByPackageNames(List<ServiceEntity> entities);
}
