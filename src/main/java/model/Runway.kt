/*
 * Describes one runway: the airport_ident that links it to an airport, its size, surface and
 * closed flag, and the position, elevation, heading and displaced threshold of each end.
 */
package model

data class Runway(
    val runway_id: Int,
    val airport_ident: String,
    val length: Int,
    val width: Int,
    val surface: String,
    val closed: Boolean,

    // Low End
    val le_ident: String,
    val le_latitude: Double,
    val le_longitude: Double,
    val le_elevation: Int,
    val le_heading: Int,
    val le_displaced_threshold: Int,

    // High End
    val he_ident: String,
    val he_latitude: Double,
    val he_longitude: Double,
    val he_elevation: Int,
    val he_heading: Int,
    val he_displaced_threshold: Int
)
