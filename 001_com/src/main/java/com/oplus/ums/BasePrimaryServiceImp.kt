package com.oplus.ums

import primary.PrimaryService

/**
 * Basic component service, built from the component and process invokers it is given.
 */
class BasePrimaryServiceImp(
    val componentInvoker: ComponentInvoker,
    val processInvoker: ProcessInvoker,
) : PrimaryService
