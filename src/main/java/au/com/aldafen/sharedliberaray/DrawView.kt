package au.com.aldafen.sharedliberaray

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

// An image the finger draws on: the strokes are drawn over the image
class DrawView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    // The strokes drawn so far
    var path = Path()

    private val paint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    // The image shown under the strokes
    fun setBackImage(bitmap: Bitmap?) {
        setImageBitmap(bitmap)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // The image first, then the strokes
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
