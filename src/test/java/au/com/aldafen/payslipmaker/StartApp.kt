package au.com.aldafen.payslipmaker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

// Starts the app on Robolectric (its host here): prints what HomeActivity shows and saves a
// screenshot to target/home.png (or -Dscreenshot=FILE). Not one of the tests: run it by name.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val root = Robolectric.buildActivity(HomeActivity::class.java).setup().get().window.decorView
        fun show(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) println("${v.javaClass.simpleName}: ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
        }
        show(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot") ?: "target/home.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
