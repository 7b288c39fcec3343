/*
 * Looks up the nearest airport for the lat and lon system properties. It prints the airport's
 * details and then one line for each runway, or a notice when the search returns null.
 */
package app.airport

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The library's example, with Robolectric standing in for the Android host that would call it:
 * mvn -q test -Dtest=NearestAirportExample -Dlat=LAT -Dlon=LON
 */
@RunWith(RobolectricTestRunner::class)
class NearestAirportExample {

    @Test
    fun printNearestAirport() {
        val lat = System.getProperty("lat").toDouble()
        val lon = System.getProperty("lon").toDouble()
        val nearest = AirportDatabase.getDatabase(RuntimeEnvironment.getApplication()).findNearestAirport(lat, lon)
        if (nearest == null) {
            println("No airport lies within a degree of $lat, $lon.")
            return
        }
        val (airport, distance) = nearest
        with(airport) {
            // The distance is truncated to whole metres by toInt.
            println("$ident $name ($type), $municipality, ICAO $icao_code, IATA $iata_code: ${distance.toInt()} m away")
        }
        for (r in airport.runways) {
            // The closed suffix is added only for closed runways.
            println("  runway ${r.le_ident}/${r.he_ident}: ${r.length} x ${r.width} ft, ${r.surface}" + if (r.closed) ", closed" else "")
        }
    }
}
