/*
 * Helpers for copying and deleting local files. copyfile copies one asset into a directory only
 * when the target is missing, deleteFiles removes a file or a whole tree, and copyPatchImgs copies
 * every entry of one directory into another byte by byte. Errors are printed rather than thrown,
 * so callers learn of failure only through the return value of deleteFiles.
 */
package com.soldavan.rnhotsdk.utils

import android.content.Context
import android.content.res.Resources
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileUtils {
    companion object {
        fun copyfile(
            context: Context,
            filepath: String,
            fileName: String,
            assetsName: String
        ) {
            try {
                // An existing target is left as it is, so a changed asset with the same fileName
                // is never copied over it.
                if (!File("$filepath/$fileName").exists()) {
                    val res: Resources = context.resources //获得assets资源
                    val input: InputStream = res.assets.open(assetsName)
                    val fileOutputStream = FileOutputStream("$filepath/$fileName")
                    val buffer = ByteArray(1024)
                    var len: Int
                    while (input.read(buffer).also { len = it } > 0) {
                        fileOutputStream.write(buffer, 0, len)
                    }
                    fileOutputStream.close()
                    input.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun deleteFiles(file: File?): Boolean {
            try {
                // Children are deleted before their directory because File.delete fails on a
                // non-empty directory; a false from delete is ignored, so true comes back even if
                // something stayed, and false only follows a thrown exception.
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        val files = file.listFiles()
                        for (child in files) {
                            deleteFiles(child)
                        }
                        file.delete()
                    } else {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                return false
            }
            return true
        }

        fun copyPatchImgs(srcFilePath: String, destFilePath: String) {
            val file = File(srcFilePath)
            if (!file.exists() || file.listFiles() == null) {
                return
            }
            for (tempFile in file.listFiles()) {
                // Paths are joined by plain concatenation, so both arguments need a trailing
                // separator, e.g. "/data/img/" + "a.png".
                val sourceFile = File(srcFilePath + tempFile.name)
                val destFile = File(destFilePath + tempFile.name)
                var input: DataInputStream? = null
                var output: DataOutputStream? = null
                try {
                    // The destination is opened first, so it is created or truncated even when the
                    // source then fails to open.
                    output = DataOutputStream(FileOutputStream(destFile))
                    input = DataInputStream(FileInputStream(sourceFile))
                } catch (e: FileNotFoundException) {
                    // 打不开的文件（如子目录）跳过，已打开的流关掉
                    e.printStackTrace()
                    output?.close()
                    continue
                }
                try {
                    var value: Int
                    while (input!!.read().also { value = it } > -1) {
                        output!!.write(value)
                    }
                    input.close()
                    output!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    input?.close()
                    output?.close()
                }
            }
        }
    }
}
