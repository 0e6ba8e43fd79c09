package au.com.aldafen.sharedliberaray

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import au.com.aldafen.payslipmaker.R
import au.com.aldafen.payslipmaker.databinding.TemplateLayoutBinding

class Template_Selector : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in a new process, there is no caller to hand a result back to
        if (!started) { finish(); return }
        setContentView(R.layout.activity_template_selector)

        val list = findViewById<LinearLayout>(R.id.template_list)
        // Template i shows template_i; its index is what SettingsModel stores and the PDF reads.
        arrayOf(R.drawable.template_0, R.drawable.template_1, R.drawable.template_2).forEachIndexed { index, image ->
            val row = TemplateLayoutBinding.inflate(layoutInflater, list, true)
            row.templateImage.setImageResource(image)
            // The chosen template is framed in the highlight colour.
            row.root.setBackgroundColor(ContextCompat.getColor(this,
                if (index == SettingsModel(this).getTemplate()) R.color.template_selected else R.color.transparent))
            row.root.setOnClickListener {
                SettingsModel(this).setTemplate(index)
                completion(index)
                finish()
            }
        }
    }

    companion object {
        private lateinit var completion: (Int) -> Unit
        // False when the system restored the screen in a new process, where start() never ran
        private val started get() = ::completion.isInitialized

        // Used to launch the activity and sets the static completion
        fun start(context: Context, initCompletion: (Int) -> Unit) {
            completion = initCompletion
            context.startActivity(Intent(context, Template_Selector::class.java))
        }
    }
}
