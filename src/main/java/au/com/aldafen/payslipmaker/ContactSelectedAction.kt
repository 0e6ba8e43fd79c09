/*
 * Sets a chosen contact as the shared pay stub's employee and shows the name.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.DataTypes

class ContactSelectedAction(
    private val activity: NewPayStubActivity,
    private val currentId: Int
) : (DataTypes.Contact) -> Unit
{
    override fun invoke(item: DataTypes.Contact)
    {
        NewPayStubActivity.payStub.employee = item.contactName
        NewPayStubActivity.payStub.employeeId = item.id
        activity.employeeName.setText(item.contactName)
        // currentId is fixed at construction; picking the same contact (id 5 while currentId is 5)
        // skips the year-to-date recalculation and offset refresh.
        if (currentId != item.id) {
            NewPayStubActivity.payStub.updateYTD(activity)
            activity.updateYTDOffset()
        }
        activity.setChanged()
    }
}
