/*
 * Copies the current version name into the lastReviewVersion setting; each side builds its own
 * SettingsModel.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.SettingsModel

class RecordReviewVersionAction(private val activity: NewPayStubActivity) : () -> Unit
{
    override fun invoke()
    {
        SettingsModel(activity).lastReviewVersion = SettingsModel(activity).versionName
    }
}
