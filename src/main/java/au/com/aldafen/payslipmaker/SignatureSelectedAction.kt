/*
 * Copies a chosen signature's settings onto the shared pay stub and shows its title in the
 * activity.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.DbBitmapUtility
import au.com.aldafen.sharedliberaray.Helper

class SignatureSelectedAction(private val activity: NewPayStubActivity) : (SignatureDetails) -> Unit
{
    override fun invoke(item: SignatureDetails)
    {
        NewPayStubActivity.payStub.showSignature = item.shouldShow
        // The sign date arrives as a string and is parsed by Helper.stringToDate.
        NewPayStubActivity.payStub.signatureDate = Helper().stringToDate(item.signDate)
        NewPayStubActivity.payStub.signatureMatch = item.asDocDate
        NewPayStubActivity.payStub.signatureTitle = item.title
        // A missing bitmap becomes an empty byte array, so signatureBytes is never set to null
        // here.
        NewPayStubActivity.payStub.signatureBytes = item.signBitmap?.let { DbBitmapUtility.getBytes(it) } ?: ByteArray(0)
        activity.signatureTitle.setText(item.title)
    }
}
