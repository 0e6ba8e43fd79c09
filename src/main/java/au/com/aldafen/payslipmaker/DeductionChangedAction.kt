/*
 * Replaces the deduction at a fixed index in the shared pay stub, redraws the deduction list, then
 * calls updateValues.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.DataTypes

class DeductionChangedAction(
    private val index : Int,
    private val item: DataTypes.PayStubItem,
    private val activity: NewPayStubActivity
) : (DataTypes.PayStubItem) -> Unit
{
    override fun invoke(newItem: DataTypes.PayStubItem)
    {
        NewPayStubActivity.payStub.deductions[index] = newItem
        // Only the index is known, so the whole list is refreshed.
        activity.deductionAdaptor.notifyDataSetChanged()
        activity.updateValues()
    }
}
