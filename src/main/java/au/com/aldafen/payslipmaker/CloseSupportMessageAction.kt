/*
 * Closes the activity's message, passing RecordSupportVersionAction as the follow-up.
 */
package au.com.aldafen.payslipmaker

class CloseSupportMessageAction(private val activity: NewPayStubActivity) : () -> Unit {
    override fun invoke() {
        activity.closeMessage(RecordSupportVersionAction(activity))
    }
}
