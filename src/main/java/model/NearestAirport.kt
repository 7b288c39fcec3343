/*
 * Pairs an airport with its distance from a queried position.
 */
package model

data class NearestAirport(
    val airport: Airport,
    val distance: Double
)
