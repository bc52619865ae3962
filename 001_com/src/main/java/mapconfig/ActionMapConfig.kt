package mapconfig

import app.seedling.ElleNo

/** A card-mapping config file read: its version and its action-to-service mappings. */
class ActionMapConfig(
    val version: String?,
    val mappings: List<ElleNo>?
)
