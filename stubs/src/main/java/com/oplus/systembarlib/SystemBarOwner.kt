/*
 * Stand-in for the vendor system-bar library's owner, which can't be had: the host under the name the library's
 * later form gives it.
 */
package com.oplus.systembarlib

interface SystemBarOwner : SystemBarHost
