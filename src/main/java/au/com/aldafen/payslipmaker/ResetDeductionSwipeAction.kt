/*
 * Exposes a reset of the given deduction swipe gesture as a callback.
 */
package au.com.aldafen.payslipmaker

class ResetDeductionSwipeAction(private val receiver: NewDeductionSwipeGesture) : () -> Unit
{
    override fun invoke()
    {
        receiver.reset()
    }
}
