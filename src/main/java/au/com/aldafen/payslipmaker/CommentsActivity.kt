package au.com.aldafen.payslipmaker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

// Edits the title, text and visibility of the pay stub's comments
class CommentsActivity : AppCompatActivity() {

    companion object {
        private lateinit var completion: (CommentDetails) -> Unit
        private lateinit var comments: CommentDetails
        // False when the system restored the screen in a new process, where start() never ran
        private val started get() = ::comments.isInitialized

        // Sets the statics before the activity is created
        fun start(context: Context, initDetails: CommentDetails, initCompletion: (CommentDetails) -> Unit) {
            completion = initCompletion
            comments = initDetails
            context.startActivity(Intent(context, CommentsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in a new process, there is nothing to edit and no caller to hand it back to
        if (!started) { finish(); return }
        setContentView(R.layout.activity_comments)

        val title = findViewById<EditText>(R.id.comments_title)
        val details = findViewById<EditText>(R.id.comments_details)
        val show = findViewById<SwitchCompat>(R.id.comments_show)
        title.setText(comments.title)
        details.setText(comments.details)
        show.isChecked = comments.shouldShow

        // Back closes without handing anything back
        findViewById<Button>(R.id.comments_done).setOnClickListener {
            comments.title = title.text.toString()
            comments.details = details.text.toString()
            comments.shouldShow = show.isChecked
            completion(comments)
            finish()
        }
    }
}
