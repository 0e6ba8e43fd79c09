/*
 * Exposes the activity's review request as a no-argument callback.
 */
package au.com.aldafen.payslipmaker

class AskForReviewAction(private val activity: NewPayStubActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.askForReview()
    }
}
