package com.oplus.ums

/**
 * Service callback that UmsApplication binds in its Koin base module.
 */
interface ServiceCallback

class ServiceCallbackImpl : ServiceCallback
