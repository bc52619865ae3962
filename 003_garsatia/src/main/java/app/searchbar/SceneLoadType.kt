package app.searchbar

/** How a scene came into the group card, as its load statistics name it. */
enum class SceneLoadType { NOT_ADD, ADD, UPDATE, REPLACE }
