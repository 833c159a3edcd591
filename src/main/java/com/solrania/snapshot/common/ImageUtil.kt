package com.solrania.snapshot.common

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import timber.log.Timber

/**
 * All operations related to bitmap
 */
object ImageUtil {

    /**
     * Limits used only by getCustomCompress: at most 640x960 at quality 80. The other compress
     * methods use Compressor's defaults.
     */
    private var IMAGE_COMPRESS_MAX_WIDTH = 640
    private var IMAGE_COMPRESS_MAX_HEIGHT = 960
    private var IMAGE_COMPRESS_QUALITY = 80


    /**
     * Creates a file within the [Constants.SUBMISSION_FILE_DIRECTORY] directory
     */
    fun createFile(context: Context): File {
        val directory = File(context.filesDir, Constants.SUBMISSION_FILE_DIRECTORY)
        if (!directory.exists()) {
            // A failure is only logged; writing to the returned file will then throw.
            if (!directory.mkdirs()) {
                Timber.e("Error while creating directory")
            }
        }
        val fileName = createFileName()
        return File(directory, fileName)
    }

    /**
     * Generate file name based on current time
     */
    fun createFileName(): String {
        val c = Calendar.getInstance()
        // Millisecond names: two files created in the same millisecond share a name, and the later
        // write overwrites the earlier one.
        return c.timeInMillis.toString() + ".jpg"
    }


    /**
     *  Save the bitmap in the internal directory and returns the path of the saved image
     *
     * @param image bitmap to be saved
     *
     * @return String specifying the path
     */
    fun save(image: Bitmap, context: Context): String? {
        var fos: FileOutputStream? = null
        try {
            val file = createFile(context)
            fos = FileOutputStream(file)
            // Written at full quality; size reduction happens in the compress methods.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun getFile(imagePath: String): File {
        return File(imagePath)
    }

    /**
     * Delete the image from the directory
     *
     * @param imagePath path of the image
     */
    fun deleteImage(imagePath: String?) {
        imagePath?.let {
            // Empty paths are ignored, and the delete result is not checked.
            if (it.isNotEmpty()) {
                File(it).delete()
            }
        }
    }

    /**
     * Delete the folder
     *
     * @param submissionId is the directory name of the folder
     */
    fun deleteFolder(context: Context, submissionId: String) {
        val path = File(context.filesDir, submissionId)
        if (!path.deleteRecursively()) {
            Timber.e("Error while deleting directory")
        }
    }

    /**
     * Get mime type based on the image file name
     *
     * @param path filePath of the image
     * @return String that specifies the mime type of the image
     */
    fun getMimeType(path: String): String {
        val file = File(path)
        // "photo.png" gives "image/png"; a path without an extension gives just "image/".
        return when (file.extension) {
            "jpg", "jpeg" -> Constants.IMAGE_MIME_TYPE
            else -> Constants.IMAGE_MIME_TYPE_PREFIX + file.extension
        }
    }

    /**
     *  Replace the existing file to a new File
     *
     * @param newFile New file
     * @param replaceFile old File that needs to be replaced
     */
    fun replaceFile(newFile: File, replaceFile: File) {
        // The whole source is read into memory, then newFile is truncated (append false) and
        // overwritten.
        val data = replaceFile.readBytes()
        FileOutputStream(newFile, false).use {
            it.write(data)
            it.flush()
        }
    }

    /**
     * Create compressed bitmap form the file specified
     */
    @Throws(IOException::class)
    fun getCompressedImage(file: File, context: Context): Bitmap {
        return Compressor(context).compressToBitmap(file)
    }

    /**
     * Create compressed file form the file specified
     */
    @Throws(IOException::class)
    fun getCompressedImageFile(file: File, context: Context): File {
        return Compressor(context).compressToFile(file)
    }

    /**
     * Provides the compressed file of the received file specified
     */
    @Throws(IOException::class)
    fun getCustomCompress(file: File, context: Context): File {
        return Compressor(context)
              .setMaxWidth(IMAGE_COMPRESS_MAX_WIDTH)
              .setMaxHeight(IMAGE_COMPRESS_MAX_HEIGHT)
              .setQuality(IMAGE_COMPRESS_QUALITY)
              .compressToFile(file)
    }

    /**
     * Provides bitmap for theh file that is provided
     */
    fun getBitmapFromFile(filePath: String): Bitmap{
       return BitmapFactory.decodeFile(filePath)
    }

    /**
     * Checks if the file path is valid and returns boolean value for the same
     */
    fun isFile(filePath: String): Boolean{
       return File(filePath).exists()
    }

    fun getDisplayBitmap(bitmap: Bitmap): Bitmap {
        // Always 600x600, whatever the source aspect ratio; true enables filtering when scaling.
        return Bitmap.createScaledBitmap(bitmap, 600, 600, true)
    }

    /**
     * With a null path the builder has no parts, and OkHttp's build() throws on an empty multipart
     * body.
     */
    fun getProofMultiPartBody(proofPath: String?): MultipartBody {
        var bodyMedia = MultipartBody.Builder().setType(MultipartBody.FORM)
        proofPath?.let {
            val imageFile = getFile(it)
            val mimeType = getMimeType(it)
            imageFile?.let { file ->
                bodyMedia = addRequestBody(bodyMedia, file, mimeType)
            }
        }
        return bodyMedia.build()
    }

    /**
     * Returns the multipart body
     * @param proof1Path The path of the first media.
     * @param proof2Path The path of the second media.
     * @return The multipart body.
     */
    fun getMultiPartBody(proof1Path: String?, proof2Path: String?): MultipartBody {
        // At least one path must be non-null, or build() throws on an empty body. Parts are added
        // in order: proof1, then proof2.
        var bodyMedia = MultipartBody.Builder().setType(MultipartBody.FORM)
        proof1Path?.let {
            val imageFile = getFile(it)
            val mimeType = getMimeType(it)
            imageFile?.let { file ->
                bodyMedia = addRequestBody(bodyMedia, file, mimeType)
            }
        }
        proof2Path?.let {
            val imageFile = getFile(it)
            val mimeType = getMimeType(it)
            imageFile?.let { file ->
                bodyMedia = addRequestBody(bodyMedia, file, mimeType)
            }
        }
        return bodyMedia.build()
    }

    private fun addRequestBody(
            requestBodyBuilder: MultipartBody.Builder,
            file: File,
            mimeType: String): MultipartBody.Builder {
        // Every part uses the field name "media", so the server sees multiple values under one
        // name.
        requestBodyBuilder.addFormDataPart(Constants.KEY_MEDIA_UPLOAD, file.name,
                RequestBody.create(MediaType.parse(mimeType), file))
        return requestBodyBuilder
    }

    fun getRealPathFromURI(context: Context, contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            // Throws if the query returns null, or if the URI has no DATA column.
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

            // If the cursor has no rows, moveToFirst returns false and the following getString
            // throws. The finally block still closes the cursor.
            cursor.moveToFirst()
            return cursor.getString(column_index)

        } finally {
            cursor?.close()
        }
    }


}
