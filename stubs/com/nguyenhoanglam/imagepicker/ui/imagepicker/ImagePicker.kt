// A small replacement for the nguyenhoanglam image picker library, which no registry serves:
// only the calls the app makes, with the picking handed to the system's picker.
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.nguyenhoanglam.imagepicker.model.Image
import java.io.File
import java.io.FileOutputStream

class ImagePicker {

    /**
     * Options the library would show in its own gallery screen (folder mode, titles, camera,
     * number indicator, limit message) are accepted and ignored: the system picker has none.
     */
    class Builder(private val activity: Activity) {
        private var multipleMode = false
        private var maxSize = Int.MAX_VALUE
        private var requestCode = 100

        fun setFolderMode(folderMode: Boolean): Builder = this
        fun setFolderTitle(folderTitle: String): Builder = this
        fun setRootDirectoryName(rootDirectoryName: String): Builder = this
        fun setDirectoryName(directoryName: String): Builder = this
        fun setMultipleMode(multipleMode: Boolean): Builder = apply { this.multipleMode = multipleMode }
        fun setShowNumberIndicator(showNumberIndicator: Boolean): Builder = this
        fun setMaxSize(maxSize: Int): Builder = apply { this.maxSize = maxSize }
        fun setLimitMessage(message: String): Builder = this
        fun setShowCamera(showCamera: Boolean): Builder = this
        fun setRequestCode(requestCode: Int): Builder = apply { this.requestCode = requestCode }

        fun start() {
            ImagePicker.maxSize = maxSize
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            if (multipleMode) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        private var appContext: Context? = null
        private var maxSize = Int.MAX_VALUE

        @JvmStatic
        fun with(activity: Activity): Builder {
            appContext = activity.applicationContext
            return Builder(activity)
        }

        @JvmStatic
        fun shouldHandleResult(requestCode: Int, resultCode: Int, data: Intent?, expectedRequestCode: Int): Boolean {
            return requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK && data != null
        }

        /**
         * Turns the returned URIs (clipData for several, data for one) into images backed by files,
         * at most maxSize of them; content:// URIs are copied into the cache dir.
         */
        @JvmStatic
        fun getImages(data: Intent?): ArrayList<Image> {
            val uris = ArrayList<Uri>()
            val clipData = data?.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i).uri?.let { uris.add(it) }
                }
            } else {
                data?.data?.let { uris.add(it) }
            }
            val images = ArrayList<Image>()
            // The system picker cannot cap the count, so extra picks are dropped here, while the
            // library's own screen stops selection at the limit.
            for (uri in uris.take(maxSize)) {
                val path = toFilePath(uri, images.size) ?: continue
                images.add(Image(path))
            }
            return images
        }

        private fun toFilePath(uri: Uri, index: Int): String? {
            return when (uri.scheme) {
                null -> uri.toString()
                "file" -> uri.path
                else -> {
                    val context = appContext ?: return null
                    val dir = File(context.cacheDir, "image_picker")
                    if (!dir.exists()) dir.mkdirs()
                    val file = File(dir, "picked_" + System.currentTimeMillis() + "_" + index)
                    try {
                        val input = context.contentResolver.openInputStream(uri) ?: return null
                        input.use { FileOutputStream(file).use { output -> it.copyTo(output) } }
                        file.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }
    }
}
