/*
 * Holds one airport row and the runways that belong to it, as an immutable value with data-class
 * equality, copy and destructuring.
 */
package model

data class Airport(
    val ident: String,
    val name: String,
    val type: String,
    val latitude: Double,
    val longitude: Double,
    val elevation: Int,
    val continent: String,
    val iso_country: String,
    val iso_region: String,
    val municipality: String,
    val icao_code: String,
    val iata_code: String,
    val gps_code: String,
    val local_code: String,
    val runways: List<Runway>
)
