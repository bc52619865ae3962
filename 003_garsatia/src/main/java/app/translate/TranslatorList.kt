/*
 * Wraps a list of Translator values in a class with no behavior of its own.
 */
package app.translate

class TranslatorList(val translators: List<Translator>) {}
