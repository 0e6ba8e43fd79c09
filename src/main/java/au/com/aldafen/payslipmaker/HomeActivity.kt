package au.com.aldafen.payslipmaker

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import au.com.aldafen.payslipmaker.databinding.NavHeaderHomeBinding

// The start: the header, the new pay stub button and the settings
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The header goes on top of the screen
        val root = findViewById<LinearLayout>(R.id.home_root)
        root.addView(NavHeaderHomeBinding.inflate(layoutInflater, root, false).root, 0)

        findViewById<Button>(R.id.home_new_pay_stub).setOnClickListener {
            startActivity(Intent(this, NewPayStubActivity::class.java))
        }

        // A recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.home_settings, Settings()).commit()
        }
    }
}
