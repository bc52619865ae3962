package config

import app.seedling.Mapping

/** A parsed service mapping file: its version line and its rows (written from its callers). */
class ConfigResult {
    var version: String? = null
    var entries: List<Mapping>? = null
}
