/*
 * Wraps a string flow so that every value is also appended to sb.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun Flow<String>.safeOnEachFlow(
    sb: StringBuilder
): Flow<String> =
    flow { this@safeOnEachFlow.collect(SafeOnEachCollector(this, sb)) }
