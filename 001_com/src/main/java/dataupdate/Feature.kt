package dataupdate

/** A feature whose cards take data updates; its tag is the sub-domain of the feature's services. */
enum class Feature(val tag: String) {
    TRAFFIC("traffic"),
    CHARGE("charge"),
    AIRPORT("airport"),
    LISTEN("listen"),
    FLIGHT("flight"),
    TRAIN("train"),
    FOREGROUND_APPLICATION("foreground_application"),
    INSTALLED_APPLICATION("installed_application"),
    SCREEN_ON_TINY("screen_on_tiny")
}
