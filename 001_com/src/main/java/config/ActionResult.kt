package config

import mapping.ActionEntry

/** A parsed action file: its version line and its rows (written from its callers). */
class ActionResult {
    var version: String? = null
    var entries: List<ActionEntry>? = null
}
