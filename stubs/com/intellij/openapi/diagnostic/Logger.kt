// Stand-in for the IDE.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger(private val logger: java.util.logging.Logger) {
  fun debug(message: String, t: Throwable?) = logger.log(Level.FINE, message, t)

  companion object {
    fun getInstance(type: Class<*>) = Logger(java.util.logging.Logger.getLogger(type.name))
  }
}
