package nordevia.service

import com.garsatia.server.repository.util.NordeViaUtil
import fileutils.FileDeleteUtils
import java.util.TimerTask

class ServiceRemovalTask(val serviceId: String) : TimerTask() {

    /**
     * Runs on the shared nordeViaTimer thread; removes the stored row before its files.
     */
    override fun run() {
        val repository = ServiceRegisterMgr.repository

        repository.serviceDao.deleteByServiceId(serviceId)

        // Delete the files stored for the service.
        val filePath: String = NordeViaUtil.getServiceDirPath(serviceId)
        // The directory path is derived from serviceId alone.
        FileDeleteUtils.deleteFile(filePath)
    }

}
