package app.ui.base

/** Which slot of a modular card a module fills (ModularBase.getAlignment). */
enum class Alignment {
    Leading,
    Center,
    Trailing
}
