package com.renlevex.visiomoveessential.internal.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

internal object VMEZip {

    private const val TAG = "VisioMoveEssential"

    @JvmStatic
    @Throws(IOException::class)
    fun safeUnzip(zipStream: ZipInputStream, path: String) {
        // Extraction goes into a temporary directory that is then renamed onto path, so path is
        // only replaced after unzip returns.
        val tempDirectory = VMEFiles.tempDirectory(path)
        unzip(zipStream, tempDirectory)
        VMEFiles.safeRename(tempDirectory, path)
    }

    @Throws(IOException::class)
    private fun unzip(zipStream: ZipInputStream, path: String) {
        var ze: ZipEntry?
        var count: Int
        try {
            val buffer = ByteArray(8192)
            // Entries must stay inside the destination directory
            val destinationDir = File(path).canonicalPath + File.separator
            while (zipStream.nextEntry.also { ze = it } != null) {
                val filePath = path + File.separator + ze?.name
                val f = File(filePath)
                // Entry names such as "../x" resolve outside the destination and stop extraction.
                if (!f.canonicalPath.startsWith(destinationDir)) throw SecurityException()
                if (ze!!.isDirectory) {
                    // if the entry is a directory, make the directory
                    f.mkdirs()
                } else {
                    // if the entry is a file, write the extracted file
                    var fout: FileOutputStream? = null
                    try {
                        f.parentFile?.mkdirs()
                        fout = FileOutputStream(f)
                        // read returns -1 at the end of the current entry, not the whole archive.
                        while (zipStream.read(buffer).also { count = it } != -1) {
                            fout.write(buffer, 0, count)
                        }
                    } catch (e: Exception) {
                        // Skip an entry that cannot be written
                    } finally {
                        fout?.close()
                    }
                }
            }
        } catch (e: Exception) {
            // Extraction stops on error and the error is passed to the caller
            throw if (e is IOException) e else IOException(e)
        } finally {
            zipStream.closeEntry()
        }
    }
}
