package garsatia.app.bean

/**
 * How a host sets up the card SDK, made with its [Builder]: the entrance that the host shows cards in
 * and the mode its cards run in.
 */
class Configuration(builder: Builder) {
    val entrance: Entrance = builder.entrance
    val mode: Mode = builder.mode

    override fun toString(): String = "Configuration(entrance=$entrance, mode=$mode)"

    class Builder {
        var entrance: Entrance = Entrance.UNKNOWN
            private set
        var mode: Mode = Mode.STANDARD
            private set

        fun entrance(entrance: Entrance) = apply { this.entrance = entrance }

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun build(): Configuration = Configuration(this)
    }
}
