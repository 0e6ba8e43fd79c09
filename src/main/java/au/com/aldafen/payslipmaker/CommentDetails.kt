package au.com.aldafen.payslipmaker

// The comments of a pay stub as the comments editor edits them
class CommentDetails(var title: String, var details: String, var shouldShow: Boolean)
