/*
 * Stores an edited earning at its index in the shared pay stub, redraws the earnings list, then
 * calls updateValues.
 */
package au.com.aldafen.payslipmaker

import au.com.aldafen.sharedliberaray.DataTypes

class EarningChangedAction(
    private val index : Int,
    private val activity: NewPayStubActivity
) : (DataTypes.PayStubItem) -> Unit
{
    override fun invoke(item: DataTypes.PayStubItem)
    {
        NewPayStubActivity.payStub.earnings[index] = item
        activity.earningAdaptor.notifyDataSetChanged()
        activity.updateValues()
    }
}
