package nf

/**
 * The system-event decision point; the synthetic decision asks for it before it scores the
 * candidate actions by their service mapping ([SystemEventScore]).
 */
class SystemEventScoreManager private constructor() {

    companion object {
        @Volatile
        private var instance: SystemEventScoreManager? = null

        @JvmStatic
        fun getInstance(): SystemEventScoreManager =
            instance ?: synchronized(this) { instance ?: SystemEventScoreManager().also { instance = it } }
    }
}
