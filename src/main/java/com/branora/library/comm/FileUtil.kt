/*
 * Copies an input stream into a named file under a directory, creating the directory first, and
 * returns whether the copy finished.
 */
package com.branora.library.comm

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object FileUtil {

  fun save(inputStream: InputStream, dir: File, fileName: String): Boolean {
    var out: OutputStream? = null
    var res = false
    try {
      if (!dir.exists()) {
        dir.mkdirs()
      }
      out = FileOutputStream(dir.absolutePath + "/" + fileName)
      // Copies in 20 KB chunks until read returns -1.
      val buffer = ByteArray(1024 * 20)
      var len = inputStream.read(buffer)
      while (len != -1) {
        out.write(buffer, 0, len)
        len = inputStream.read(buffer)
      }
      res = true
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      try {
        out?.flush()
      } catch (e: Exception) {
        e.printStackTrace()
      }

      try {
        // The input stream is closed here as well, so the caller gives up ownership of it; close
        // errors are only printed.
        inputStream.close()
        out?.close()

      } catch (e: Exception) {
        e.printStackTrace()

      }

    }

    return res
  }

}
