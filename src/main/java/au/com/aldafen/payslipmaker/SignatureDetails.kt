package au.com.aldafen.payslipmaker

import android.graphics.Bitmap
import android.graphics.Path

// What the signature screen edits; signDate and date are Helper().dateToString text
class SignatureDetails(
    var title: String = "",
    var shouldShow: Boolean = false,
    var signDate: String = "",
    var asDocDate: Boolean = true,
    var date: String = "",
    var details: Path = Path(),
    var signBitmap: Bitmap? = null
)
