package app.sync

import app.service.entity.CardInfo2
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.oplus.ums.common.logger.LogUtils2
import storage.ApkInfoManager

/** The cards of the resolved upks as the card table keeps them. */
object CardManager {
    /**
     * Whether the card table now holds the cards of [repoInfo]'s service as the upk declares them
     * (one row a size); a service that keeps cards of another size drops those.
     */
    @JvmStatic
    fun updateCards(repoInfo: RepoInfo, cards: List<CardInfo2>): Boolean {
        val serviceId = repoInfo.serviceId ?: return false
        val dao = ApkInfoManager.getInstance().cardInfoService().dao
        val stored = dao.getCardsByServiceId(serviceId).orEmpty()
        val sizes = cards.map { it.size }.toSet()
        if (stored.any { it.size !in sizes }) {
            dao.deleteCardsByServiceId(serviceId)
            dao.insertCards(ArrayList(cards))
        }
        val result = dao.getCardsByServiceId(serviceId).orEmpty().map { it.size }.toSet() == sizes
        LogUtils2.debug("CardManager") { "updateCards $serviceId sizes=$sizes result=$result" }
        return result
    }
}
