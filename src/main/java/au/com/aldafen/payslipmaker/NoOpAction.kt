/*
 * A single shared callback that does nothing, for places needing an action.
 */
package au.com.aldafen.payslipmaker

object NoOpAction : () -> Unit
{
    override fun invoke()
    {
    }
}
