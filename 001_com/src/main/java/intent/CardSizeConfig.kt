package intent

import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig

/** One card of a service's card configs: its size, its type and its full card info. */
data class CardSizeConfig(val size: Int, val type: Int, val config: CardConfig)
