/*
 * Exports the device log as a zip file in the cache directory. dump returns a flow that runs on
 * the IO dispatcher. The flow dumps logcat into a timestamped temporary .log file, has createZip
 * pack it, emits the zip and then deletes the .log file in every case. The zip's name is made from
 * the app label, version, device, OS release and koiCode.
 */
package app.contacts

import android.content.Context
import android.os.Build
import android.util.Log
import logging.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object LogCollector {

    private fun formatLogTime(context: Context, time: Long): String {
        return SimpleDateFormat(
            "yyyy-MM-dd_HHmmss",
            context.resources.configuration.locale
        ).format(Date(time))
    }

    @Suppress("ControlFlowWithEmptyBody")
    private fun createZip(context: Context, files: Array<File>): File {
        val preferences = AppPreferences.getInstance(context)
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val appName = context.getString(context.applicationInfo.labelRes)
        val versionName = packageInfo.versionName
        val deviceName = "${Build.MANUFACTURER}.${Build.MODEL}"
        val os = "os${Build.VERSION.RELEASE}"
        val koiCode = preferences.koiCode
        // createTempFile inserts a unique part between the prefix and ".zip", so exports made one
        // after another never overwrite each other.
        val zip = File.createTempFile(
            "${appName}-${versionName}-${deviceName}-${os}-${koiCode}-Log-",
            ".zip",
            context.cacheDir!!
        )

        FileOutputStream(zip).use {
            ZipOutputStream(it).use { zos ->
                val buffer = ByteArray(1024 * 64)
                var size: Int
                // 遍历文件
                for (file in files) {
                    FileInputStream(file).use { fis ->
                        zos.putNextEntry(ZipEntry(file.name))
                        // The file is copied in 64 KiB chunks. read returns -1 at end of file,
                        // which ends the loop. Only the bytes actually read are written, so a
                        // short last chunk adds no stale buffer bytes.
                        while (fis.read(buffer).also { len -> size = len } > 0) {
                            zos.write(buffer, 0, size)
                        }
                        zos.closeEntry()
                    }
                }
            }
        }

        return zip
    }

    /**
     * 收集并导出日志文件
     */
    suspend fun dump(context: Context): Flow<File> {
        // The flow is cold, so no file is created and logcat does not run until a collector
        // starts.
        return flow {
            val logFile = File.createTempFile(
                "${formatLogTime(context, System.currentTimeMillis())}-",
                ".log",
                context.cacheDir!!
            )

            try {
                logFile.createNewFile()
                // "-d" makes logcat dump the current buffer and exit. waitFor blocks until that
                // happens, so the zip is built only from a finished log file.
                Runtime.getRuntime().exec("logcat -d -f ${logFile.absolutePath}").waitFor()
                emit(createZip(context, arrayOf(logFile)))
            } catch (e: Exception) {
                // On any failure the error is logged and handed on to the collector's catch.
                Logger.error(Log.getStackTraceString(e))
                throw e
            } finally {
                logFile.delete()
            }
        }.flowOn(Dispatchers.IO)
    }
}
