/*
 * Shows a titled message box with one OK button; the button has no listener, so tapping it only
 * closes the dialog.
 */
package au.com.aldafen.sharedliberaray

import android.content.Context
import androidx.appcompat.app.AlertDialog

class Dialogs {
    // An alert with a single OK button
    fun showAlertBtn(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
