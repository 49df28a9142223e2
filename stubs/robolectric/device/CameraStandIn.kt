/*
 * Stand-in for the phone's camera under Robolectric (a device): it grants CAMERA, tells the
 * scanner's SurfaceView holder callbacks that the preview surface exists, so that ScanActivity
 * opens Robolectric's ShadowCamera, and feeds the preview callback the app registered with frames
 * of an image, as the sensor would: NV21 at the camera's preview size, the image centred on white.
 */
package device

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import com.branora.zxing.ScanActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

object CameraStandIn {
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /** Holds [image] before [scanner]'s camera: one preview frame. */
    fun show(scanner: ScanActivity, image: Bitmap) {
        val holder = shadowOf(scanner.surfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = ReflectionHelpers.getField<Camera?>(scanner, "camera") ?: error("the scanner opened no camera")
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(nv21(image, size.width, size.height))
    }

    /** [image] centred on white in a [w]x[h] NV21 frame: the luminance plane, then neutral chroma. */
    private fun nv21(image: Bitmap, w: Int, h: Int): ByteArray {
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) 255.toByte() else 128.toByte() }
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        val left = (w - image.width) / 2
        val top = (h - image.height) / 2
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val c = pixels[y * image.width + x]
            val luma = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000
            frame[(top + y) * w + left + x] = luma.toByte()
        }
        return frame
    }
}
