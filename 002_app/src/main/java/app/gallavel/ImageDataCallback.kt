package app.gallavel

/** Gets the bytes of an image that an engine asked its host for; null when the host has none. */
fun interface ImageDataCallback {
    fun onResult(data: ByteArray?)
}
