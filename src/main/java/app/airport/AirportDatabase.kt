/*
 * Gives read access to an airport SQLite database that ships in the app assets, and finds the
 * airport closest to a coordinate. getDatabase builds one shared helper and copies the asset file
 * into the database path before storing the instance. findNearestAirport then filters Airports
 * rows by type and by a one-degree box, loads each row's runways through loadRunways, and keeps
 * the row with the smallest haversine distance. The column extension reads typed values by column
 * name and falls back to a given default on any failure.
 */
package app.airport

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import model.Airport
import model.NearestAirport
import model.Runway
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class AirportDatabase(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "airports.db"
        private const val DATABASE_VERSION = 1

        /**
         * Volatile lets getDatabase read instance outside the lock and still see a fully published
         * helper, the first check of its double-checked locking.
         */
        @Volatile
        private var instance: AirportDatabase? = null

        fun installDatabase(context: Context) {
            val dbPath = context.getDatabasePath(DATABASE_NAME)

            // The copy runs only when no file exists at the path, so a file already present is
            // used as it is and never replaced.
            if (!dbPath.exists()) {
                try {
                    dbPath.parentFile?.mkdirs()
                    context.assets.open(DATABASE_NAME).use { input ->
                        FileOutputStream(dbPath).use { output ->
                            input.copyTo(output)
                        }
                    }
                    Log.d("AirportDatabase", "Database copied successfully!")
                } catch (e: IOException) {
                    Log.e("AirportDatabase", "Error copying database", e)
                    // A partial file would be opened as the database and never recopied, so it goes,
                    // and the failure reaches the caller before the instance is kept.
                    dbPath.delete()
                    throw e
                }
            }
        }

        fun getDatabase(context: Context): AirportDatabase {
            return instance ?: synchronized(this) {
                // The application context keeps the singleton from holding an Activity.
                // installDatabase runs before instance is assigned, so if the copy throws,
                // instance stays null and the next call tries again.
                instance ?: AirportDatabase(context.applicationContext).also {

                     installDatabase(context)
                    instance = it
                }
            }
        }
    }

    //Haversine
    fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in meters, so the result is a great-circle distance in meters. For
        // example, two points one degree of latitude apart give dLat ≈ 0.017453, a ≈ 7.615e-5, c ≈
        // 0.017453 and a distance of about 111195 m.
        val R = 6371000.0

        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)

        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) *
                cos(Math.toRadians(lat2)) *
                sin(dLon / 2) *
                sin(dLon / 2)

        // c is the central angle between the points in radians.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }

    fun findNearestAirport(lat: Double, lon: Double): NearestAirport? {

        // Only rows within one degree of the point in both latitude and longitude are candidates.
        // If none fall in that box, the method returns null.
        val latMin = lat - 1.0
        val latMax = lat + 1.0
        val lonMin = lon - 1.0
        val lonMax = lon + 1.0

        val query =
            "SELECT * \n" +
            "FROM Airports\n" +
            "WHERE type IN ('large_airport', 'medium_airport', 'small_airport')\n" +
            "  AND latitude BETWEEN ? AND ?\n" +
            "  AND longitude BETWEEN ? AND ?"
        // The bounds are bound as selection arguments in the same order as the four placeholders.
        val cursor = readableDatabase.rawQuery(
            query,
            arrayOf(
                latMin.toString(),
                latMax.toString(),
                lonMin.toString(),
                lonMax.toString()
            )
        )

        var nearest: Airport? = null
        var minDistance = Double.MAX_VALUE

        // use closes the cursor even if building an Airport or loading its runways throws.
        cursor.use {
            while (it.moveToNext()) {

                // Runways are queried for every candidate in the box before its distance is known,
                // so each row in the box costs one extra query.
                val airport = Airport(
                    ident = it.column("ident", ""),
                    name = it.column("name", ""),
                    type = it.column("type", ""),
                    latitude = it.column("latitude", 0.0),
                    longitude = it.column("longitude", 0.0),
                    elevation = it.column("elevation", 0),
                    continent = it.column("continent", ""),
                    iso_country = it.column("iso_country", ""),
                    iso_region = it.column("iso_region", ""),
                    municipality = it.column("municipality", ""),
                    icao_code = it.column("icao_code", ""),
                    iata_code = it.column("iata_code", ""),
                    gps_code = it.column("gps_code", ""),
                    local_code = it.column("local_code", ""),
                    runways = loadRunways(it.column("ident", ""))
                )

                val d = distanceMeters(lat, lon, airport.latitude, airport.longitude)

                // Strict less-than keeps the first row read when two airports are at equal
                // distance.
                if (d < minDistance) {
                    minDistance = d
                    nearest = airport
                }
            }
        }

        // nearest is null only when the cursor returned no rows.
        return nearest?.let {
            NearestAirport(it, minDistance)
        }
    }

    fun loadRunways(airportIdent: String): List<Runway> {
        val runways = mutableListOf<Runway>()

        val query = "SELECT * FROM Runways WHERE airport_ident = ?;"
        readableDatabase.rawQuery(query, arrayOf(airportIdent)).use { cursor ->
            while (cursor.moveToNext()) {
                // closed becomes true only when the stored value is exactly 1. Any other value,
                // including the default 0, gives false.
                runways.add(
                    Runway(
                        runway_id = cursor.column("id", 0),
                        airport_ident = cursor.column("airport_ident", ""),
                        length = cursor.column("length", 0),
                        width = cursor.column("width", 0),
                        surface = cursor.column("surface", ""),
                        closed = cursor.column("closed", 0) == 1,

                        // Low End
                        le_ident = cursor.column("low_end_ident", ""),
                        le_latitude = cursor.column("low_end_latitude", 0.0),
                        le_longitude = cursor.column("low_end_longitude", 0.0),
                        le_elevation = cursor.column("low_end_elevation", 0),
                        le_heading = cursor.column("low_end_heading", 0),
                        le_displaced_threshold = cursor.column("low_end_displaced_threshold", 0),

                        // High End
                        he_ident = cursor.column("high_end_ident", ""),
                        he_latitude = cursor.column("high_end_latitude", 0.0),
                        he_longitude = cursor.column("high_end_longitude", 0.0),
                        he_elevation = cursor.column("high_end_elevation", 0),
                        he_heading = cursor.column("high_end_heading", 0),
                        he_displaced_threshold = cursor.column("high_end_displaced_threshold", 0)
                    )
                )
            }
        }

        return runways
    }

    /**
     * reified T lets the when branch on the requested type, and the type of default picks the
     * getter: 0 reads Int, 0.0 reads Double and "" reads String. A missing column or an
     * unsupported type is caught, logged, and replaced by default.
     */
    private inline fun <reified T> Cursor.column(name: String, default: T): T {
        return try {
            val index = getColumnIndexOrThrow(name)
            when (T::class) {
                String::class  -> getString(index) as T
                Int::class     -> getInt(index) as T
                Double::class  -> getDouble(index) as T
                Float::class   -> getFloat(index) as T
                Long::class    -> getLong(index) as T
                Boolean::class -> (getInt(index) != 0) as T
                else -> throw IllegalArgumentException("Unsupported type: ${T::class}")
            }
        } catch (e: Exception) {
            Log.e("AirportDatabase", "Column $name not found. Using default value.", e)
            default
        }
    }

    /**
     * Both are empty because the schema and data come from the copied asset rather than being
     * created here.
     */
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
