package app.groupcard.permission

/** Told when a watched permission or switch state changes. */
interface StatusCallback {
    fun onPermissionChanged(permissionStatus: StatusType, onChanged: Boolean)
}
