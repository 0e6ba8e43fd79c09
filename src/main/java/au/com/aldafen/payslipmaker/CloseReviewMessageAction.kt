/*
 * Closes the activity's message, passing RecordReviewVersionAction as the follow-up.
 */
package au.com.aldafen.payslipmaker

class CloseReviewMessageAction(private val activity: NewPayStubActivity) : () -> Unit {
    override fun invoke() {
        activity.closeMessage(RecordReviewVersionAction(activity))
    }
}
