package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo;

import java.util.ArrayList;
import java.util.List;


/**
 * Row access for ServiceInfo; insert methods return row ids, one per inserted entity for the list
 * form.
 */
public interface ServiceInfoDao {

    long insertService(ServiceInfo service);

    long[] insertServices(List<ServiceInfo> services);

    ServiceInfo findServiceById(String serviceId);

    /**
     * One row per id found; ids without a row are skipped.
     */
    List<ServiceInfo> getServicesByIds(ArrayList<String> serviceIds);

    List<ServiceInfo> getAllServices();

    List<String> getAllServiceIds();

    /**
     * Returns the number of rows removed.
     */
    int deleteServices(List<String> serviceIds);

    List<ServiceInfo> getServicesByQuery();

    List<String> getServiceIdsByName(String titleStr);
}
