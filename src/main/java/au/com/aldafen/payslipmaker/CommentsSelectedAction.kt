/*
 * Applies a chosen CommentDetails to the shared static pay stub (text, title, visibility), shows
 * the title in the activity, then marks the stub changed.
 */
package au.com.aldafen.payslipmaker

class CommentsSelectedAction(
    private val activity: NewPayStubActivity
) : (CommentDetails) -> Unit {
    override fun invoke(item: CommentDetails)
    {
        NewPayStubActivity.payStub.comments = item.details
        NewPayStubActivity.payStub.commentsTitle = item.title
        NewPayStubActivity.payStub.showComments = item.shouldShow
        activity.commentsTitle.setText(item.title)
        activity.setChanged()
    }
}
