/*
 * Exposes the activity's exit step as a no-argument callback.
 */
package au.com.aldafen.payslipmaker

class ExitActivityAction(private val activity: NewPayStubActivity) : () -> Unit {
    override fun invoke()
    {
        activity.exitActivity()
    }
}
