/*
 * Loads images into ImageView through Picasso, starts gallery, camera and crop activities for a
 * result, turns gallery URIs into file paths, and draws text as a black-and-white QR bitmap. The
 * photo-picking flow shares the mutable filePath. cameraPhoto sets it to the capture target before
 * launching, getGalleryImgPath sets it from a media query, and doCropPhoto clears it after
 * launching the crop. Results come back to the calling activity under Const.PHOTO, Const.CAMERA
 * and Const.CUT_OUT, so filePath has to be read before the next picking call overwrites it.
 */
package com.branora.util

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.comm.util.Density
import com.branora.comm.util.Toast
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.io.File
import java.util.Hashtable

object ImageUtil {

    /**
     * Starts empty rather than null. getGalleryImgPath leaves it unchanged when, on KitKat and
     * later, the URI is not a document URI or the query finds no row.
     */
    var filePath: String? = ""

    fun load(url: String?, view: ImageView?, errorId: Int) {
        if (view == null)
            return
        // Passes the icon_height dimension back in dp, because the overload resizes through
        // Density.dp2px. For example, 96 px on a density-2.0 screen gives 48.
        load(url, view, errorId, view.resources.getDimension(R.dimen.icon_height) / view.resources.displayMetrics.density)
    }

    fun load(url: String?, view: ImageView?, errorId: Int, size: Float, transformation: Transformation? = null) {
        if (view == null)
            return
        // A null or empty url shows the ico_mrtx drawable; any other url is appended to
        // Const.ICON_URL. NO_CACHE skips the memory-cache lookup, so each call fetches the image
        // again. errorId serves as both the placeholder and the error image.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(view.context).load(R.drawable.ico_mrtx)
        } else {
            Picasso.with(view.context).load(Const.ICON_URL + url)
        }.memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(errorId)
                .resize(
                        Density.dp2px(view.context, size),
                        Density.dp2px(view.context, size))
                .centerCrop()
                .error(errorId)
                .apply {
                    // The optional transformation runs after the square resize and centre crop.
                    transformation?.let {
                        transform(it)
                    }
                }.into(view)
    }

    fun load(resId: Int, view: ImageView?) {
        if (view == null)
            return
        Picasso.with(view.context).load(resId).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(view)
    }

    fun selectPhoto(act: Activity) {
        // From KitKat on, ACTION_OPEN_DOCUMENT returns document URIs, which getGalleryImgPath
        // resolves through DocumentsContract.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent(Intent.ACTION_OPEN_DOCUMENT)
        } else {
            Intent(Intent.ACTION_GET_CONTENT)
        }
        intent.type = "image/*"
        act.startActivityForResult(intent, Const.PHOTO)
    }

    fun cameraPhoto(act: Activity) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val file = File(Environment.getExternalStorageDirectory(), "/bfyd")
            if (!file.exists())
                file.mkdir()
            // The photo goes to one fixed file named after App.equipment.fid in the bfyd
            // directory, so each capture replaces the last. filePath records where it lands,
            // because with EXTRA_OUTPUT the camera writes to that file.
            filePath = "${file.path}/${App.equipment.fid}.jpg"
            val f = File(filePath!!)
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f))
                act.startActivityForResult(intent, Const.CAMERA)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.toast(act.applicationContext, "摄像头不可用")
            }
        } else {
            Toast.toast(act.applicationContext, "SD不可用")

        }
    }

    fun doCropPhoto(act: Activity, f: File, outWidth: Int, outHeight: Int) {
        try {
            val uri = Uri.fromFile(f)
            act.startActivityForResult(getCropImageIntent(uri, outWidth, outHeight), Const.CUT_OUT)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.toast(act.applicationContext, "图片获取失败")
        }

        // Runs whether or not the crop activity could be started.
        filePath = null
    }

    private fun getCropImageIntent(photoUri: Uri, outWidth: Int, outHeight: Int): Intent {
        val intent = Intent("com.android.camera.action.CROP")
                .setDataAndType(photoUri, "image/*")
                .putExtra("crop", "true")
                .putExtra("return-date", true)
        // Both the aspect ratio and the output size come from outWidth and outHeight. For example,
        // 300 by 200 asks for a 3:2 crop scaled to 300×200 pixels.
        intent.putExtra("aspectX", outWidth)
        intent.putExtra("aspectY", outHeight)
        intent.putExtra("outputX", outWidth)
        intent.putExtra("outputY", outHeight)
        return intent
    }

    fun getGalleryImgPath(act: Activity, photoUri: Uri) {
        var cursor: Cursor? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(act, photoUri)) {

                val idParts = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    DocumentsContract.getDocumentId(photoUri)
                } else {
                    ""
                }.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // A media id like "image:42" yields "42"; a downloads id like "42" has no colon and
                // is a row of the public downloads.
                val id = idParts[idParts.size - 1]

                val column = arrayOf(MediaStore.Images.Media.DATA)
                val sel = MediaStore.Images.Media._ID + "=?"
                val table = if (idParts.size > 1) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else Uri.parse("content://downloads/public_downloads/$id")

                // Selects the DATA column of the row whose _ID equals id.
                cursor = act.contentResolver.query(table, column, sel, arrayOf(id), null)
                val columnIndex = cursor!!.getColumnIndex(column[0])
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex)
                }
            }
        } else {
            // Not act.managedQuery: the activity would requery the cursor closed below.
            cursor = act.contentResolver.query(photoUri, arrayOf(MediaStore.Images.Media.DATA), null,
                    null, null)
            val columnIndex = cursor!!
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            filePath = cursor.getString(columnIndex)
        }

        // Covers both branches; cursor is still null when the URI was not a document URI.
        if (cursor != null && !cursor.isClosed)
            cursor.close()

    }

    //生成二维码的方式
    fun createQRImage(url: String?, width: Int, height: Int): Bitmap? {
        try {
            // 判断URL合法性
            if (url == null || "" == url || url.length < 1) {
                return null
            }
            val hints = Hashtable<EncodeHintType, Any>()
            // UTF-8 lets non-ASCII text be encoded, and MARGIN 2 sets the width of the quiet zone
            // around the code.
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            hints[EncodeHintType.MARGIN] = 2
            // 图像数据转换，使用了矩阵转换
            val bitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row. With width 200, the pixel at x 5, y 3
                        // lands at index 3*200+5 = 605. setPixels below reads them back with width
                        // as the stride.
                        pixels[y * width + x] = Color.BLACK
                    } else {
                        pixels[y * width + x] = Color.WHITE
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }

    }


}
