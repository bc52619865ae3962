package garsatia.app.bean

import com.oplus.channel.server.IServerBusiness
import org.json.JSONObject

/**
 * What a card's observation over the super channel needs: the card, the host's business server
 * through which the card's own client proxy is made, and the observe params sent to that client.
 */
class SuperChannelInfo(
    val cardViewInfo: CardViewInfo,
    val serverBusiness: IServerBusiness?,
    val jsonObject: JSONObject?,
)
