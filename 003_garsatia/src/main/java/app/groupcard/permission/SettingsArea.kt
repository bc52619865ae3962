package app.groupcard.permission

/** The settings table a state is stored in. */
enum class SettingsArea { Secure, System }
