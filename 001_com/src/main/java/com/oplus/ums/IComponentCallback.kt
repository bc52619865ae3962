package com.oplus.ums

/**
 * Component callback that UmsApplication binds in its Koin card-service module.
 */
interface IComponentCallback

class ComponentCallbackImp : IComponentCallback
