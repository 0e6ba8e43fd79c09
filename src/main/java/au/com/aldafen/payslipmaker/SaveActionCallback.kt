/*
 * Runs the activity's save action with its default arguments.
 */
package au.com.aldafen.payslipmaker

class SaveActionCallback(private val activity: NewPayStubActivity) : () -> Unit {
    override fun invoke()
    {
        activity.saveAction()
    }
}
