package io.parking.core.data

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * All three slots are filled by the same Schedulers.trampoline() call, so they behave alike.
 */
class TestSchedulerPool : SchedulerPool {
  override val computation: Scheduler = Schedulers.trampoline()
  override val mainThread: Scheduler = Schedulers.trampoline()
  override val io: Scheduler = Schedulers.trampoline()
}
