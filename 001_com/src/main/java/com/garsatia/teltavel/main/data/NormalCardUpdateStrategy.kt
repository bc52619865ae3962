package com.garsatia.teltavel.main.data

/**
 * How normal card items are updated; CardUpdateConfig picks BATCH.
 */
enum class NormalCardUpdateStrategy {
    BATCH
}
