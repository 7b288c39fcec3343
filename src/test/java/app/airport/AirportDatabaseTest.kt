/*
 * Tests AirportDatabase under Robolectric. The first getDatabase call copies the bundled
 * airports.db asset into the database folder, and later calls share that one instance. The
 * remaining tests check nearest-airport search, great-circle distance and runway loading against
 * known rows.
 */
package app.airport

import android.content.ContextWrapper
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirportDatabaseTest {

    /**
     * Both are getters rather than stored values, so each use fetches the instance as it stands
     * after the reset.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val db get() = AirportDatabase.getDatabase(context)

    // The singleton outlives a test, but each test gets a new data folder.
    @Before
    fun forgetInstance() {
        // Reflection nulls the private static field instance, so the next getDatabase call builds
        // the database and copies it again.
        AirportDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun firstCallCopiesTheAssetAndSharesOneInstance() {
        assertSame(db, db)
        assertArrayEquals(
            context.assets.open("airports.db").use { it.readBytes() },
            context.getDatabasePath("airports.db").readBytes()
        )
    }

    @Test
    fun failedCopyIsReportedAndRetriedIntoAMissingFolder() {
        // A plain file named data stops the databases folder from being created beneath it, so the
        // copy fails with IOException.
        val blocker = File(context.cacheDir, "data").apply { writeText("") }
        val fresh = object : ContextWrapper(context) {
            override fun getDatabasePath(name: String) = File(blocker, "databases/" + name)
            // Returning itself keeps any call made through applicationContext on the overridden
            // database path.
            override fun getApplicationContext() = this
        }
        assertThrows(IOException::class.java) { AirportDatabase.getDatabase(fresh) }
        blocker.delete()
        // With the blocker gone the same call succeeds, which shows that the failure was not
        // cached and that the missing folders are created.
        assertEquals("EDDM", AirportDatabase.getDatabase(fresh).findNearestAirport(48.40, 11.74)!!.airport.ident)
    }

    @Test
    fun existingDatabaseFileIsNotReplaced() {
        val file = context.getDatabasePath("airports.db")
        file.writeText("kept")
        db
        assertEquals("kept", file.readText())
    }

    @Test
    fun distanceIsGreatCircleMetres() {
        // On a sphere of radius 6371 km, one degree of latitude is 6371000 × π / 180 ≈ 111195 m,
        // and identical points give exactly zero.
        assertEquals(111195.0, db.distanceMeters(0.0, 0.0, 1.0, 0.0), 1.0)
        assertEquals(0.0, db.distanceMeters(47.26, 11.34, 47.26, 11.34), 0.0)
    }

    @Test
    fun nearestAirportComesWithItsRunwaysAndDistance() {
        val (airport, distance) = db.findNearestAirport(48.40, 11.74)!!
        assertEquals("EDDM", airport.ident)
        assertEquals(listOf("08L", "08R"), airport.runways.map { it.le_ident })
        // The reported distance must match distanceMeters from the query to the airport's stored
        // coordinates.
        assertEquals(db.distanceMeters(48.40, 11.74, 48.353802, 11.7861), distance, 1e-6)
        // local_code is NULL in the database.
        assertEquals("", airport.local_code)
    }

    @Test
    fun nearestPlaceOfAnotherTypeIsPassedOver() {
        // Berlin-Tegel is closed: from its own position Berlin Brandenburg is the answer.
        assertEquals("EDDB", db.findNearestAirport(52.559686, 13.287711)!!.airport.ident)
    }

    @Test
    fun noAirportWithinADegreeGivesNull() {
        // No airport lies within one degree of this point, so the search returns null.
        assertNull(db.findNearestAirport(50.5, 12.5))
    }

    @Test
    fun runwaysHaveBothEndsAndTheClosedFlag() {
        val runway = db.loadRunways("EDDT").first()
        assertEquals(listOf("08L", "26R"), listOf(runway.le_ident, runway.he_ident))
        assertEquals(52.5663, runway.he_latitude, 0.0)
        assertTrue(runway.closed)
        // An unknown ident yields an empty list, not null.
        assertTrue(db.loadRunways("XXXX").isEmpty())
    }
}
