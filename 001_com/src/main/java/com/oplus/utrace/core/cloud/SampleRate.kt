package com.oplus.utrace.core.cloud

/**
 * The share of traces kept for names matching keyword, from 0 to 1.
 */
data class SampleRate(val keyword: String, val sampleRate: Double)
