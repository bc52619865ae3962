package com.oplus.systembarlib

/**
 * A part of the system-bar handling: the controller and its bar helpers.
 */
interface SystemBarComponent
