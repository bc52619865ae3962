package com.garsatia.server.content.servicecore.utils

import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The brand icons of the services' sub-domains (written from its caller): each sub-domain once,
 * and a background check of their cloud availability ([BrandIconUtilSaveBrandIconUriFromCloudClosure]).
 */
object BrandIconHelper {

    /** The sub-domains in their given order, each once. */
    @JvmStatic
    fun dedupe(subdomains: List<String>): List<String> = subdomains.distinct()

    /** Starts the check of [subdomains] on the pool and returns at once. */
    @JvmStatic
    fun prefetch(subdomains: List<String>) {
        GlobalScope.launch(ExecutorProvider.cachedDispatcher(), block = BrandIconUtilSaveBrandIconUriFromCloudClosure(subdomains))
    }
}
