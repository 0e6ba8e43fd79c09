/*
 * Writes the chosen company name into the activity's company view only.
 */
package au.com.aldafen.payslipmaker

class CompanyNameSelectedAction(private val activity: NewPayStubActivity) : (String) -> Unit
{
    override fun invoke(item: String)
    {
        activity.companyView.setText(item)
    }
}
