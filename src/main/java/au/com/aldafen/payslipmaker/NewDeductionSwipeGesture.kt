package au.com.aldafen.payslipmaker

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Swiping a deduction row asks whether to delete it
class NewDeductionSwipeGesture(private val activity: NewPayStubActivity) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    // The row last swiped away
    private var position = -1

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        position = viewHolder.adapterPosition
        // Not cancelable, so the row is either deleted or put back
        AlertDialog.Builder(activity)
            .setMessage(R.string.pay_stub_delete_deduction)
            .setCancelable(false)
            .setPositiveButton(R.string.pay_stub_delete) { _, _ ->
                NewPayStubActivity.payStub.deductions.removeAt(position)
                activity.deductionAdaptor.notifyItemRemoved(position)
                activity.updateValues()
                activity.setChanged()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> ResetDeductionSwipeAction(this)() }
            .show()
    }

    // Draws the swiped row back in its place
    fun reset() {
        activity.deductionAdaptor.notifyItemChanged(position)
    }
}
