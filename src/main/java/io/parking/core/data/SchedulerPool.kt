/*
 * Exposes RxJava schedulers for io, computation and main-thread work.
 */
package io.parking.core.data

import io.reactivex.Scheduler

interface SchedulerPool {
  val io: Scheduler
  val computation: Scheduler
  val mainThread: Scheduler
}
