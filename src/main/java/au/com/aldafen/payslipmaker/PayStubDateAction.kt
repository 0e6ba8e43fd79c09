/*
 * Stores a picked date on the shared pay stub; no view changes.
 */
package au.com.aldafen.payslipmaker

import java.util.Date

object PayStubDateAction : (Date) -> Unit {
    override fun invoke(item: Date) {
        NewPayStubActivity.payStub.date = item
    }
}
