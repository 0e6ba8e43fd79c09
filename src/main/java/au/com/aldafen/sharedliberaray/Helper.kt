/*
 * Converts dates to and from fixed dd/MM/yyyy text and falls back to the current moment when the
 * text does not parse.
 */
package au.com.aldafen.sharedliberaray

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Helper {
    private val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)

    fun dateToString(date: Date): String = format.format(date)

    // Text that is not a date gives today
    fun stringToDate(text: String): Date = try {
        // Parsing is lenient by default, so 32/01/2024 reads as 01/02/2024 rather than failing.
        format.parse(text) ?: Date()
    } catch (e: java.text.ParseException) {
        Date()
    }
}
