/*
 * Copies the current version name into lastReviewVersion, the same setting
 * RecordReviewVersionAction writes.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.SettingsModel

class RecordSupportVersionAction(private val activity: NewPayStubActivity) : () -> Unit
{
    override fun invoke()
    {
        SettingsModel(activity).lastReviewVersion = SettingsModel(activity).versionName
    }
}
