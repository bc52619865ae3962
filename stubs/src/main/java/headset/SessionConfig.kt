// Stand-in for the vendor crypto SDK's session options, which can't be had (the SDK's renamed package).
package headset

import com.allawn.cryptography.entity.EncryptAlgorithmEnum
import com.allawn.cryptography.entity.NegotiationAlgorithmEnum

class SessionConfig {
    var name: String = ""
    var negotiationAlgorithm: NegotiationAlgorithmEnum = NegotiationAlgorithmEnum.EC
    var encryptAlgorithm: EncryptAlgorithmEnum = EncryptAlgorithmEnum.AES_CTR_NOPADDING_256
    var sessionCache: Boolean = false
    var keyCache: Boolean = false
    var ttlSeconds: Int = 0
}
