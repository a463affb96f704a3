package io.parking.core.data

import mf.u_2

/**
 * Lets callers choose io, computation or main-thread work without naming concrete schedulers.
 */
interface SchedulerPool {
  val io: u_2
  val computation: u_2
  val mainThread: u_2
}
