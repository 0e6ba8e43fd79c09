package au.com.aldafen.sharedliberaray

import android.content.Context
import java.util.Calendar
import java.util.Date

// The data that makes up a pay stub
class DataTypes {

    // One earning or deduction line
    class PayStubItem(
        var description: String = "",
        var hours: Double = 0.0,
        var rate: Double = 0.0,
        var value: Double = 0.0,
        var ytd: Double = 0.0,
        var type: Int = 1, // 1 fixed, 3 percentage
        var tempYtdOffset: Double = 0.0,
        var date: Date = Date()
    ) {
        // Lines of the same description are the same line on every pay stub of an employee
        val uniqueItemId: String get() = description
    }

    // A saved employee
    class Contact(val id: Int, val contactName: String)

    class PayStub {
        var employee = ""
        var employeeId = -1 // -1 means no saved employee
        var date = Date()
        var earnings = ArrayList<PayStubItem>()
        var deductions = ArrayList<PayStubItem>()
        var comments = ""
        var commentsTitle = ""
        var showComments = false
        var showSignature = false
        var signatureDate = Date()
        var signatureMatch = true
        var signatureTitle = ""
        var signatureBytes = ByteArray(0)

        // Dates each item with the pay stub and refills its YTD from the employee's saved pay stubs
        fun updateYTD(context: Context) {
            // The YTD counts from the later of the year start and the stored reset date
            val ref = Calendar.getInstance()
            ref.time = date
            val year = if (SettingsModel(context).getStartMonth() > ref.get(Calendar.MONTH)) ref.get(Calendar.YEAR) - 1 else ref.get(Calendar.YEAR)
            ref.set(if (SettingsModel(context).getAutoResetYTD()) year else 0, SettingsModel(context).getStartMonth(), 1)
            val resetDate = Date(maxOf(ref.time.time, SettingsModel(context).getResetYTDDate()))
            for (item in earnings + deductions) {
                item.date = date
                if (employeeId != -1) item.ytd = DatabaseHandler(context).getEarningsYTD(employeeId, item.uniqueItemId, date, resetDate, "")
            }
        }
    }
}
