/*
 * Declares an unchecked exception that passes its message to RuntimeException and keeps no cause.
 */
package app.errors

class AppRuntimeException(message: String) : RuntimeException(message)
