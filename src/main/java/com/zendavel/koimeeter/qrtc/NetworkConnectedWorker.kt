/*
 * Runs once WorkManager's network-connected constraint is met and starts the binding service's
 * check-in, reporting success without waiting for the outcome.
 */
package com.zendavel.koimeeter.qrtc

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.Logger

class NetworkConnectedWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private val appContext = context

    override fun doWork(): Result {
        Logger.d("doWork")
        BindingService.sendCheckIn(appContext.applicationContext)
        return Result.success()
    }
}
