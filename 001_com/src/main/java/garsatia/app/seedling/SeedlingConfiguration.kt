/*
 * Holds the engine type chosen for a seedling.
 */
package garsatia.app.seedling

data class SeedlingConfiguration(val engineType: SeedingEngineType)
