package com.oplus.ums.permission.impl

/** The answer to a ULE service's permission check. */
enum class PermissionResult { ACCEPT, REFUSED }
