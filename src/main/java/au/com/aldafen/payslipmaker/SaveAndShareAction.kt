/*
 * Saves without creating a PDF, then shares; saving always runs first.
 */
package au.com.aldafen.payslipmaker

class SaveAndShareAction(private val activity: NewPayStubActivity) : () -> Unit {
    override fun invoke() {
        activity.saveAction(shouldCreatePdf = false)
        activity.shareAction()
    }

}
