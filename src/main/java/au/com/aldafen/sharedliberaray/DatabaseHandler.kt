package au.com.aldafen.sharedliberaray

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Date

// Saved pay stubs with their items, and the employees
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, "payslips.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE paystubs (number INTEGER PRIMARY KEY, employee_id INTEGER, employee TEXT, date INTEGER)")
        // Each item keeps its employee and date so the YTD sums need no join
        db.execSQL(
            "CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, paystub INTEGER, employee_id INTEGER, " +
                    "unique_item_id TEXT, description TEXT, hours REAL, rate REAL, value REAL, ytd REAL, " +
                    "type INTEGER, deduction INTEGER, date INTEGER)"
        )
        db.execSQL("CREATE TABLE employees (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    // The number after the highest saved pay stub number
    fun nextPaystubId(): Long {
        readableDatabase.rawQuery("SELECT MAX(number) FROM paystubs", null).use {
            it.moveToFirst()
            return it.getLong(0) + 1
        }
    }

    // Clears the YTD stored with every saved item
    fun resetItemsYTD() {
        writableDatabase.update("items", ContentValues().apply { put("ytd", 0.0) }, null, null)
    }

    // The YTD before a pay run dated date: the stored ytd (which carries the running total) plus the
    // value of the employee's latest saved item of the same line dated from resetDate up to but not
    // including date, or 0 when there is none, leaving out the pay stub numbered exclude ("" leaves
    // none out)
    fun getEarningsYTD(employeeId: Int, uniqueItemId: String, date: Date, resetDate: Date, exclude: String): Double {
        readableDatabase.rawQuery(
            "SELECT ytd + value FROM items WHERE employee_id = ? AND unique_item_id = ? AND date >= ? AND date < ? AND CAST(paystub AS TEXT) != ? ORDER BY date DESC, id DESC LIMIT 1",
            arrayOf(employeeId.toString(), uniqueItemId, resetDate.time.toString(), date.time.toString(), exclude)
        ).use {
            return if (it.moveToFirst()) it.getDouble(0) else 0.0
        }
    }

    // Saves the pay stub under its number, replacing one saved before under the same number
    fun savePayStub(number: Long, payStub: DataTypes.PayStub) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.insertWithOnConflict("paystubs", null, ContentValues().apply {
                put("number", number)
                put("employee_id", payStub.employeeId)
                put("employee", payStub.employee)
                put("date", payStub.date.time)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            db.delete("items", "paystub = ?", arrayOf(number.toString()))
            for ((deduction, items) in listOf(0 to payStub.earnings, 1 to payStub.deductions)) {
                for (item in items) {
                    db.insert("items", null, ContentValues().apply {
                        put("paystub", number)
                        put("employee_id", payStub.employeeId)
                        put("unique_item_id", item.uniqueItemId)
                        put("description", item.description)
                        put("hours", item.hours)
                        put("rate", item.rate)
                        put("value", item.value)
                        put("ytd", item.ytd)
                        put("type", item.type)
                        put("deduction", deduction)
                        put("date", payStub.date.time)
                    })
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // Saves a new employee and gives its id
    fun addContact(name: String): Int =
        writableDatabase.insert("employees", null, ContentValues().apply { put("name", name) }).toInt()

    fun getContacts(): ArrayList<DataTypes.Contact> {
        val contacts = ArrayList<DataTypes.Contact>()
        readableDatabase.rawQuery("SELECT id, name FROM employees ORDER BY name", null).use {
            while (it.moveToNext()) {
                contacts.add(DataTypes.Contact(it.getInt(0), it.getString(1)))
            }
        }
        return contacts
    }
}
