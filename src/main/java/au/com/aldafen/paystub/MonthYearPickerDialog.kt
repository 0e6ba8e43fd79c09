package au.com.aldafen.paystub

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date

// The default date gives the no-argument constructor the system needs to recreate the fragment.
class MonthYearPickerDialog(private val date: Date = Date()) : DialogFragment() {
    // Null when the system recreated the dialog; OK then only closes it.
    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        cal.time = date
        val month = NumberPicker(requireContext()).apply {
            minValue = 0
            maxValue = 11
            displayedValues = DateFormatSymbols().months.copyOf(12)
            value = cal.get(Calendar.MONTH)
        }
        val year = NumberPicker(requireContext()).apply {
            minValue = 1900
            maxValue = 2100
            value = cal.get(Calendar.YEAR)
        }
        val layout = LinearLayout(requireContext())
        layout.addView(month)
        layout.addView(year)

        // The month is zero-based, as DatePickerDialog gives it; the day is always 1.
        return AlertDialog.Builder(requireContext())
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onDateSet(null, year.value, month.value, 1) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
