package au.com.aldafen.payslipmaker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import au.com.aldafen.sharedliberaray.SettingsModel

class CompanyProfile : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in a new process, there is no caller to hand a result back to
        if (!started) { finish(); return }
        setContentView(R.layout.activity_company_profile)

        val name = findViewById<EditText>(R.id.company_profile_name)
        val address = findViewById<EditText>(R.id.company_profile_address)
        name.setText(SettingsModel(this).getCompanyName())
        address.setText(SettingsModel(this).getCompanyAddress())

        // Back leaves the stored profile as it was; only Done saves.
        findViewById<Button>(R.id.company_profile_done).setOnClickListener {
            SettingsModel(this).setCompanyName(name.text.toString())
            SettingsModel(this).setCompanyAddress(address.text.toString())
            completion(name.text.toString())
            finish()
        }
    }

    companion object {
        private lateinit var completion: (String) -> Unit
        // False when the system restored the screen in a new process, where start() never ran
        private val started get() = ::completion.isInitialized

        // Used to launch the activity and sets the static completion
        fun start(context: Context, initCompletion: (String) -> Unit) {
            completion = initCompletion
            context.startActivity(Intent(context, CompanyProfile::class.java))
        }
    }
}
