/*
 * Prepares images and files for sharing. resizeImage reads size and orientation from EXIF and
 * decodes the file either through Resizer or at full size. It then passes the bitmap to the
 * private rotateImage, which calls the public angle-based rotateImage. The converters write into
 * the app's external files dir. The two share methods first request WRITE_EXTERNAL_STORAGE through
 * RxPermissions; on grant they write the file, wrap it in a FileProvider URI and open an
 * ACTION_SEND chooser. Everything sits in the companion object, which holds no state between
 * calls.
 */
package com.dravelin.agoa.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.dravelin.agoa.core.TrmActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import me.echodev.resizer.Resizer

class TrmFileUtils {

    companion object {
        /**
         * The result is null when decoding fails in either branch.
         */
        @Throws(IOException::class)
        fun resizeImage(
            context: Context,
            original: File,
            scaleTo: Int = 2048
        ): Bitmap? {
            val exif = ExifInterface(original)
            // A missing orientation tag gives 0, which matches no case in the private rotateImage,
            // so the bitmap comes back unrotated.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            // Missing size tags (ExifInterface gives 0 for them, e.g. for a PNG) fall back to
            // Int.MAX_VALUE, so an image with unknown dimensions always goes through the resize path.
            val width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0).takeIf { it > 0 } ?: Int.MAX_VALUE
            val height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0).takeIf { it > 0 } ?: Int.MAX_VALUE


            // Either side over the limit triggers the resize: with scaleTo 2048, a 4000x3000 photo
            // goes to Resizer, while a 1600x1200 one is decoded at full size.
            val bitmapToProcess = if (width > scaleTo || height > scaleTo) {
                val resizer = Resizer(context)
                resizer.setQuality(100)
                    .setOutputFormat("JPEG")
                    .setTargetLength(scaleTo)
                    .setSourceImage(original)
                resizer.resizedBitmap
            } else {
                BitmapFactory.decodeFile(original.path)
            }

            // Rotation runs after the resize, so large images are rotated at the smaller size.
            return rotateImage(bitmapToProcess, orientation)
        }

        /**
         * Only the three plain rotations are handled; mirrored and transposed orientations fall to
         * else and come back unchanged.
         */
        private fun rotateImage(bitmap: Bitmap?, orientation: Int): Bitmap? {
            return if (bitmap == null) {
                null
            } else {
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
                    else -> bitmap
                }
            }
        }

        /**
         * For 90 or 270 the new bitmap swaps its sides, e.g. 4000x3000 becomes 3000x4000;
         * filtering is on to smooth the resampling.
         */
        fun rotateImage(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(
                source,
                0,
                0,
                source.width,
                source.height,
                matrix,
                true
            )
        }


        /**
         * A null bitmap writes nothing, so the string encodes zero bytes; Base64.DEFAULT wraps the
         * output into lines of 76 characters.
         */
        fun convertFileToBase64(bitmap: Bitmap?): String {
            val byteArrayOutputStream = ByteArrayOutputStream()

            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }

        /**
         * The decoded image is re-encoded as JPEG at quality 100, not written byte for byte. A
         * same-named file in the app's external files dir is overwritten. Data that is no image, or
         * an IOException, returns null.
         */
        fun convertBase64ToFile(context: Context, image: String, name: String): File? {
            val bytes = Base64.decode(image, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            var file: File? = null
            return try {
                file = File(context.getExternalFilesDir(null), name)
                val fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                file
            } catch (e: IOException) {
                null
            }
        }

        /**
         * Stores the bytes unchanged, unlike convertBase64ToFile; it also overwrites a same-named
         * file and returns null on IOException.
         */
        fun convertByteArrayToFile(context: Context, data: ByteArray, name: String): File? {
            var file: File? = null
            return try {
                file = File(context.getExternalFilesDir(null), name)
                val fos = FileOutputStream(file)
                fos.write(data)
                fos.flush()
                fos.close()
                file
            } catch (e: IOException) {
                null
            }
        }

        /**
         * A null string returns before any permission request. Every image share is saved as
         * share.jpg, so each call overwrites the last one.
         */
        fun shareBase64FileToApps(activity: TrmActivity, data: String?) {
            if (data == null) return
            RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val file = convertBase64ToFile(activity, data, "share.jpg")
                        // If permission is denied or the write failed, no chooser opens and
                        // nothing is shown.
                        if (file != null) {
                            // getUriForFile needs the authority to match a FileProvider the app
                            // declares and the file's folder to be in its paths, or it throws
                            // IllegalArgumentException.
                            val uri =
                                FileProvider.getUriForFile(activity, "com.dravelin.agoa.provider", file)
                            val sendIntent = Intent()
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            sendIntent.type = "image/jpeg"
                            activity.startActivity(Intent.createChooser(sendIntent, "Chose app to share picture"))
                        }
                    }
                }
        }

        /**
         * The caller's fileName names the stored PDF, so reusing a name overwrites the earlier
         * file before it is shared.
         */
        fun sharePdfFileToApps(activity: TrmActivity, data: ByteArray, fileName: String) {
            RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val file = convertByteArrayToFile(activity, data, fileName)
                        if (file != null) {
                            val uri =
                                FileProvider.getUriForFile(activity, "com.dravelin.agoa.provider", file)
                            val sendIntent = Intent()
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            sendIntent.type = "application/pdf"
                            activity.startActivity(Intent.createChooser(sendIntent, "Chose app to share PDF"))
                        }
                    }
                }
        }
    }
}
