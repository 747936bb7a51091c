/*
 * Helpers for storage paths, temporary directories, recursive search and deletion, and reading
 * text from files or zip streams. tempDirectory yields an emptied sibling path, and safeRename
 * moves one path onto another after clearing the target. Reads decode bytes as UTF-8 and report
 * failure as an empty string.
 */
package com.renlevex.visiomoveessential.internal.utils

import android.content.Context

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

internal object VMEFiles {
    @JvmStatic
    fun persistentDirectory(context: Context): String {
        // Prefers the app's external files directory and falls back to internal storage when that
        // returns null.
        return context.getExternalFilesDir(null)?.toString() ?: context.filesDir.toString()
    }

    fun tempDirectory(path: String): String {
        val fDirectory = File(path)
        // Appends ".tmp" after the last occurrence of the final path component, so "/data/venue"
        // becomes "/data/venue.tmp" and "/data/venue/" becomes "/data/venue.tmp/".
        val fTempDirectoryPath = path.lastIndexOf(fDirectory.name).let { path.substring(0, it) + fDirectory.name + ".tmp" + path.substring(it + fDirectory.name.length) }
        val tempDirectory = File(fTempDirectoryPath)
        // Earlier contents are wiped so the returned directory starts empty.
        if (tempDirectory.exists())
            tempDirectory.deleteRecursively()
        tempDirectory.mkdirs()
        return fTempDirectoryPath
    }

    fun safeRename(oldPath: String, newPath: String) {
        val from = File(oldPath)
        val to = File(newPath)
        // The target is deleted first, including a whole directory tree, so the rename does not
        // land on an existing path.
        if (to.exists()) {
            to.deleteRecursively()
        }
        from.renameTo(to)
    }

    @JvmStatic
    fun findFile(file: File, fileToFindName: String): File? {
        if(file.isFile && file.name == fileToFindName) {
            return file
        }

        if (file.isFile) {
            return findFile(File(file.name + "/"),fileToFindName)
        }

        // The search is depth-first and returns the first match, in listFiles order, which is not
        // sorted.
        val filesList = file.listFiles()
        if (filesList != null) {
            for (subFile in filesList) {
                val foundFile = findFile(subFile,fileToFindName)
                if (foundFile != null) {
                    return foundFile
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findDirectory(directory: File, directoryToFindName: String): File? {
        if (directory.isDirectory && directory.name == directoryToFindName) {
            return directory
        }

        val filesList = directory.listFiles()
        if (filesList != null) {
            for (subFile in filesList) {
                // Plain files are skipped, and the start directory itself can be the match.
                if (subFile.isDirectory) {
                    val foundDirectory = findDirectory(subFile, directoryToFindName)
                    if (foundDirectory != null) {
                        return foundDirectory
                    }
                }
            }
        }

        return null
    }

    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            val filesList = fileOrDirectory.listFiles()
            if (filesList != null) {
                for (file in filesList) {
                    // Children are deleted first because File.delete cannot remove a non-empty
                    // directory.
                    deleteRecursive(file)
                }
            }
        }
        fileOrDirectory.delete()
    }

    @JvmStatic
    fun readFile(filePath:String):String {

        try {
            val file = File(filePath)

            // A missing file and any read error both return an empty string, the same as an empty
            // file.
            if (file.exists()) {
                FileInputStream(file).use { fis ->
                val output = ByteArrayOutputStream()
                val buff = ByteArray(1024)
                var ret: Int
                while (fis.read(buff, 0, buff.size).also { ret = it } >= 0) {
                    output.write(buff, 0, ret)
                }

                return output.toString("UTF-8")
                }
            }
        }
        catch (e: Exception)
        {
            return ""
        }

        return ""
    }

    fun readFileFromStream(lFilename: String, lZipStream:ZipInputStream): String {

        var fileContent = ""

        try {
            var entry: ZipEntry?
            // while there are still more entries in the zip
            while (lZipStream.nextEntry.also { entry = it } != null) {
                if(!entry!!.isDirectory) {
                    // Matching uses only the base name, so "maps/v2/descriptor.json" matches
                    // "descriptor.json".
                    if(File(entry!!.name).name == lFilename) {
                        val output = ByteArrayOutputStream()
                        val buff = ByteArray(1024)
                        var ret: Int
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // whole archive.
                        while (lZipStream.read(buff, 0, buff.size).also { ret = it } >= 0) {
                            output.write(buff, 0, ret)
                        }
                        fileContent = output.toString("UTF-8")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On an I/O error this returns the last fully read match, or an empty string, and the
            // stream is left open for the caller.
            return fileContent
        }

        return fileContent
    }
}
