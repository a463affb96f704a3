package io.parking.core.data

import lg.a_2

import mf.u_2

/**
 * All three slots are filled by the same a_2.e() call, so they behave alike.
 */
class TestSchedulerPool : SchedulerPool {
  override val computation: u_2 = a_2.e()
  override val mainThread: u_2 = a_2.e()
  override val io: u_2 = a_2.e()
}
