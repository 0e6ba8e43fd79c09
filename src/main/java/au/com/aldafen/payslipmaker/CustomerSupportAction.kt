/*
 * Exposes the activity's customer-support call as a no-argument callback.
 */
package au.com.aldafen.payslipmaker

class CustomerSupportAction(private val activity: NewPayStubActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.customerSupport()
    }
}
