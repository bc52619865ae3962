// Stand-in for the maker's log printer SDK (com.oplus.pantanal.log.printer), which can't be had: how
// a printer encodes what it writes to a log file.
package com.oplus.pantanal.log.printer

enum class EncryptType {
    BASE64,
}
