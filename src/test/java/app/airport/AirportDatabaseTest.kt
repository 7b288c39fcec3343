package app.airport

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirportDatabaseTest {

    private val db get() = AirportDatabase.getDatabase(RuntimeEnvironment.getApplication())

    @Test
    fun distanceIsGreatCircleMetres() {
        assertEquals(111195.0, db.distanceMeters(0.0, 0.0, 1.0, 0.0), 1.0)
        assertEquals(0.0, db.distanceMeters(47.26, 11.34, 47.26, 11.34), 0.0)
    }
}
