/*
 * Installs a process-wide crash handler at startup. For each uncaught throwable it first writes an
 * entry to LocalErrorLog under a source named after the crashing thread. It then passes the
 * throwable to the handler that was installed before, or ends the process itself with status 10
 * when there was none.
 */
package cn.syvinia.app

import android.app.Application

import cn.syvinia.app.diagnostics.LocalErrorLog

import kotlin.system.exitProcess

class SyviniaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            LocalErrorLog.write(
                this,
                "uncaught-${thread.name}",
                throwable,
            )
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable)
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(10)
            }
        }
    }
}
