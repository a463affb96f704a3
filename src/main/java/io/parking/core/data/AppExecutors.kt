package io.parking.core.data

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's thread pools: one thread for the database, a small pool for the network, and the main
 * thread.
 */
open class AppExecutors(
  private val diskIO: Executor,
  private val networkIO: Executor,
  private val mainThread: Executor
) {

  constructor() : this(
    Executors.newSingleThreadExecutor(),
    Executors.newFixedThreadPool(3),
    MainThreadExecutor()
  )

  fun diskIO(): Executor = diskIO

  fun networkIO(): Executor = networkIO

  fun mainThread(): Executor = mainThread

  private class MainThreadExecutor : Executor {
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
      mainThreadHandler.post(command)
    }
  }
}
