package au.com.aldafen.sharedliberaray

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Date

// 0 when the text is no number
fun tryDouble(s: String): Double = s.toDoubleOrNull() ?: 0.0

fun tryInt(s: String): Int = s.toIntOrNull() ?: 0

fun dateToString(date: Date, pattern: String): String = SimpleDateFormat(pattern).format(date)

// Empties the box for a fresh entry
fun clearEdit(edit: EditText) {
    edit.setText("")
    edit.showKeyboard()
}

// Puts the cursor after the text to edit it
fun startEdit(edit: EditText) {
    edit.setSelection(edit.text.length)
    edit.showKeyboard()
}

// Only lets in text that reads as a decimal number
fun EditText.setDecimalRegex() {
    val regex = Regex("-?[0-9]*[.,]?[0-9]*")
    filters = filters + InputFilter { source, start, end, dest, dstart, dend ->
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
        if (regex.matches(result)) null else ""
    }
}

fun EditText.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.setMaxLength(n: Int) {
    filters = filters + InputFilter.LengthFilter(n)
}

// What the view shows, or null before it is laid out
fun View.snapShot(): Bitmap? {
    if (width == 0 || height == 0) return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
