package app.util

import android.content.Context
import android.net.Uri
import app.base2.BaseApp as AppContext
import app.util2.CrashReporter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

// The Uri and stream copying part of the file utilities. It stays apart from FileUtils because
// its public copyStream (4096-byte chunks, closes both streams) differs from the private one there
// (1 KB chunks, leaves both open), and the two cannot share one object under the same name.
object FileUtils2
{
    //copies a file from one Uri to another Uri
    @JvmStatic
    fun copyUri(oUri: Uri?, nUri: Uri?)
    {
        if (oUri != null && nUri != null)
        {

            val context: Context = AppContext.context!!
            try
            {
                // The nested use blocks close both streams even when copying throws.
                context.contentResolver.openInputStream(oUri).use { inputStream ->
                    context.contentResolver.openOutputStream(nUri)
                        .use { outputStream -> copyStream(inputStream, outputStream) }
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                CrashReporter.reportException(e)
            }

        }

    }

    //copies a file from a Uri to a local file
    @JvmStatic
    fun copyUriToFile(uri: Uri?, file: File?)
    {
        if (uri != null && file != null)
        {
            // The old file is removed first, so a failed copy leaves none of its earlier content
            // behind.
            if (file.exists())
                file.delete()

            val context: Context = AppContext.context!!
            try
            {
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    FileOutputStream(file).use { fileOutputStream ->
                        copyStream(
                            inputStream,
                            fileOutputStream
                        )
                    }
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                CrashReporter.reportException(e)
            }

        }

    }

    // If either stream is null, nothing is copied and neither stream is closed. Data moves in
    // 4096-byte chunks, and both streams are closed only after a successful copy. An exception
    // while reading or writing leaves closing to the caller.
    @JvmStatic
    @Throws(IOException::class)
    fun copyStream(inStream: InputStream?, outStream: OutputStream?)
    {
        if (inStream != null && outStream != null)
        {
            val buffer = ByteArray(4096)
            var bytesRead: Int
            while (inStream.read(buffer).also { bytesRead = it } != -1)
                outStream.write(buffer, 0, bytesRead)

            outStream.flush()
            outStream.close()
            inStream.close()
        }

    }
}
