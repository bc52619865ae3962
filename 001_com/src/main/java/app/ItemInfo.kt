/*
 * Pairs a stored file's content hash with its path, plus a mutable host name.
 */
package app

data class ItemInfo(val hash: String, val path: String, var hostName: String = "")
