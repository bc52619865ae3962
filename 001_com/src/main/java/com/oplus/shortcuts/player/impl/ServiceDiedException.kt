/*
 * An Exception subclass that carries only a message string.
 */
package com.oplus.shortcuts.player.impl

class ServiceDiedException(message: String) : Exception(message)
