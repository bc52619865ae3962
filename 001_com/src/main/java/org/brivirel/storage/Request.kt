/*
 * Holds a nullable key and caller as a plain, immutable pair.
 */
package org.brivirel.storage

class Request(
    val mKey: String?,
    val mCaller: String?
)
