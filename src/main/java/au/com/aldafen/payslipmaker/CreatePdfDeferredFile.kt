/*
 * Supplies a suspending coroutine block that returns the file the activity prepares for the given
 * context, or null.
 */
package au.com.aldafen.payslipmaker

import android.content.Context

import java.io.File

import kotlinx.coroutines.CoroutineScope

class CreatePdfDeferredFile(private val activity: NewPayStubActivity, private val context: Context) : suspend CoroutineScope.() -> File?
{
    override suspend fun invoke(scope: CoroutineScope): File?
    {
        return activity.prepareFileAsync(context = context)
    }
}
