package privacy

/** Masked text and the mapping (a JSON object, placeholder to original) that restores it. */
class Desensitization {
    var mapping: String = ""
    var content: String = ""
}
