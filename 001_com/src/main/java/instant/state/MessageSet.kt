package instant.state

/** The messages and replies kept for a quick-app card until it can take them: the last of each code. */
class MessageSet(
    val messageSend: MutableMap<Int, String>,
    val messageReply: MutableMap<Int, String>,
)
