/*
 * Declares the ServiceInfo operations: single and bulk insert, plus lookups by one id, by a list
 * of ids or by a name string. It also gives full reads of rows or ids and deletion by a list of
 * ids. findServiceById may return null.
 */
package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceInfoDao {

    long insertService(@NotNull ServiceInfo service);

    @NotNull
    long[] insertServices(@NotNull List<ServiceInfo> services);

    @Nullable
    ServiceInfo findServiceById(String serviceId);

    List<ServiceInfo> getServicesByIds(@NotNull ArrayList<String> serviceIds);

    List<ServiceInfo> getAllServices();

    List<String> getAllServiceIds();

    int deleteServices(@NotNull List<String> serviceIds);

    List<ServiceInfo> getServicesByQuery();

    List<String> getServiceIdsByName(String titleStr);
}
