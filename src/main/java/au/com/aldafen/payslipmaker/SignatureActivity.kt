/*
 * Edits a signature kept in the companion's static state: the caller hands a SignatureDetails and
 * a callback to start(), and the screen lets the user type a title, draw on a DrawView or load a
 * gallery image behind the drawing, choose a date or follow the document date, and toggle whether
 * the signature is shown. The title, the switches and the date picker write straight into that
 * shared signature object as they change, so its fields are edited even when the user leaves with
 * the back button. The done button also copies the drawn path, the date text and a snapshot of the
 * view into it, passes it to the callback and closes.
 */
package au.com.aldafen.payslipmaker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import au.com.aldafen.sharedliberaray.DbBitmapUtility
import au.com.aldafen.sharedliberaray.DrawView
import au.com.aldafen.sharedliberaray.Helper
import au.com.aldafen.sharedliberaray.setMaxLength
import au.com.aldafen.sharedliberaray.snapShot
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Calendar

class SignatureActivity : AppCompatActivity() {
    /**
     * The view fields are bound in onCreate; some listeners there read signatureDate before its
     * assignment, which works because they only run after onCreate has returned.
     */
    private lateinit var signatureTitle: EditText
    private lateinit var signatureDate: EditText
    private lateinit var signatureDetails: DrawView
    private lateinit var shouldShowSwitch: SwitchCompat
    private lateinit var signatureBitmap: ImageView
    private lateinit var signatureAsDocDate: SwitchCompat

    val context = this
    /**
     * Registered while the activity is being constructed, before it starts. A picked image is read
     * as bytes, Base64-encoded, then decoded back into a bitmap, which becomes both the background
     * and the image of the DrawView; a null at any step leaves the drawing untouched.
     */
    var resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val selectedImageUri: Uri? = result.data?.data
            selectedImageUri?.let { uri ->
                getBase64ForUri(uri)?.let { img ->
                    DbBitmapUtility.decodeImage(img)?.let { bitmap ->
                        signatureDetails.setBackImage(bitmap)
                        signatureDetails.setImageBitmap(bitmap)
                    }
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in a new process, there is nothing to edit and no caller to hand it back to
        if (!started) { finish(); return }
        setContentView(R.layout.activity_signature)
        supportActionBar?.hide() //hide the title bar
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray_background)

        signatureTitle = findViewById(R.id.signature_title)
        signatureDetails = findViewById(R.id.signature_details)

        // The stored title is loaded before the watcher is attached, so loading it does not write
        // back; after that, every edit goes straight into signature.title.
        signatureTitle.setText(signature.title)
        signatureTitle.setMaxLength(50)
        signatureTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                signature.title = s.toString()
            }
        })

        signatureBitmap = findViewById(R.id.signature_bitmap)
        // In both branches the DrawView is the visible surface and the ImageView stays hidden; a
        // stored snapshot is loaded into the DrawView so new strokes land on top of it.
        if (signature.signBitmap != null) {
            signatureBitmap.setImageBitmap(signature.signBitmap)
            signatureDetails.setBackImage(signature.signBitmap)
            signatureDetails.setImageBitmap(signature.signBitmap)

            signatureBitmap.visibility = View.GONE
            signatureDetails.visibility = View.VISIBLE
        } else {
            signatureBitmap.visibility = View.GONE
            signatureDetails.visibility = View.VISIBLE

        }

        signatureBitmap.setOnClickListener {
            signatureBitmap.visibility = View.GONE
            signatureDetails.visibility = View.VISIBLE
        }

        shouldShowSwitch = findViewById(R.id.signature_switch)
        // The state is set before the listener is attached, so the initial value does not trigger
        // a write back.
        shouldShowSwitch.isChecked = signature.shouldShow
        shouldShowSwitch.setOnCheckedChangeListener { _, _ ->
            signature.shouldShow = shouldShowSwitch.isChecked

        }
        findViewById<ImageButton>(R.id.signature_back_btn).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.sign_add_image).setOnClickListener { openGalleryForImage() }

        // Removes the shown image and the strokes by swapping in an empty Path; invalidate()
        // forces the redraw.
        findViewById<Button>(R.id.sign_clear_image).setOnClickListener {
            signatureDetails.setImageDrawable(null)
            signatureDetails.path = Path()
            signatureDetails.invalidate()
        }

        // The path is stored before snapshot() captures the view. The callback runs before
        // finish(), so the caller gets the finished object while this screen is still alive.
        findViewById<Button>(R.id.signature_done_btn).setOnClickListener{
            signature.details = signatureDetails.path
            signature.signDate = signatureDate.text.toString()
            signature.signBitmap = signatureDetails.snapShot()
            completion(signature)
            finish()
        }

        signatureDate = findViewById(R.id.sign_date_pick)
        signatureDate.setText(signature.signDate)

        // Disable EditText keyboard
        signatureDate.inputType = 0

        signatureDate.setOnClickListener {
            val cal = Calendar.getInstance()
            // The picker opens on whatever date the field holds. Calendar.MONTH and
            // DatePickerDialog both count months from zero, so March is 2 in both and passes
            // through unchanged.
            cal.time = Helper().stringToDate(signatureDate.text.toString())

            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            DatePickerDialog(this,
                { _, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The new date goes to both the visible field and signDate, so it is kept even if
                // the done button is never pressed.
                signatureDate.setText(Helper().dateToString(cal.time))
                signature.signDate = Helper().dateToString(cal.time)
                },
                year,
                month,
                day
            ).show()
        }


        val datePickerLayout = findViewById<LinearLayout>(R.id.date_layout)
        signatureAsDocDate = findViewById(R.id.signature_date_match)
        signatureAsDocDate.isChecked = signature.asDocDate
        // The date row is hidden while the signature follows the document date.
        datePickerLayout.visibility = if (!signatureAsDocDate.isChecked) View.VISIBLE else View.GONE

        signatureAsDocDate.setOnCheckedChangeListener { _, _ ->

            //Date picker invisible when true
            datePickerLayout.visibility = if (!signatureAsDocDate.isChecked) View.VISIBLE else View.GONE
            signature.asDocDate = signatureAsDocDate.isChecked

            // When the switch is on, the field shows the document date. Because the done button
            // copies the field text into signDate, signDate then takes the document date.
            signatureDate.setText(if(signatureAsDocDate.isChecked)
                signature.date else signature.signDate)
        }
    }

    /**
     * Reads the whole stream from the URL in 1024-byte chunks until read() returns -1, then
     * Base64-encodes the collected bytes. Any exception is logged and turns into null.
     */
    private fun getByteArrayFromImageURL(url:String):String? {
        try {
            val url = URL(url)
            val inputStream = url.openConnection().getInputStream()
            val outputStream = ByteArrayOutputStream()
            var read = 0
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            while (true) {
                read = inputStream.read(buffer, 0, bufferSize)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
        } catch (e:Exception) {
            Log.d("Error", e.toString())
            return null
        }
    }

    /**
     * use() closes the stream after readBytes(). Any exception while opening, reading or encoding
     * yields null, which the launcher callback treats as no image.
     */
    private fun getBase64ForUri(uri: Uri): String? {
        return try {
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }

    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        resultLauncher.launch(intent)
    }

    companion object {
        /**
         * Static, so it survives only for as long as the process does; start() sets it for each
         * launch.
         */
        private lateinit var completion: (SignatureDetails) -> Unit
        internal lateinit var signature: SignatureDetails
        // False when the system restored the screen in a new process, where start() never ran
        private val started get() = ::signature.isInitialized

        /**
         * Call this before the activity is created: completion and signature are lateinit statics,
         * and without them the activity closes at once.
         */
        fun start(
            context: Context,
            initSignatureDetails: SignatureDetails,
            initCompletion: (SignatureDetails) -> Unit
        ) {
            // Both statics are set before startActivity, so onCreate finds them already
            // initialized.
            completion = initCompletion
            signature = initSignatureDetails

            context.startActivity(
                Intent(
                    context,
                    SignatureActivity::class.java,
                )
            )
        }
    }
}
