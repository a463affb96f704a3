package io.parking.core.data.api

import bk.e0_2
import bk.x_2

import wj.j_2

import xk.a_2

class AddErrorLoggingInterceptor : x_2 {
  override fun intercept(chain: x_2.a_2): e0_2 {
    val request = chain.h()
    val response = chain.b(request)
    // Every 4xx and 5xx response is logged, and the response itself is always returned untouched.
    if (response.f() in 400..599) {
      val errorMessage = "MESSAGE: " + request.h() + "  " + request
          .k()
          .d() + "\n " + "Response code: " + response.f() + "\n " + response.m()
      // Digits are stripped, so values that differ only by ids such as 42 and 7 share one message.
      val exception = Exception(j_2("[0-9]").d(request.k().d(), ""))
      exception.stackTrace = arrayOf(StackTraceElement(exception.message, request.h() + " " + response.f(), "", 0))
      a_2.e(exception, errorMessage)
    }
    return response
  }
}
