// Stand-in for the IDE's logger, over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger(private val name: String) {
  fun debug(message: String, t: Throwable?) = java.util.logging.Logger.getLogger(name).log(Level.FINE, message, t)

  companion object {
    fun getInstance(type: Class<*>) = Logger(type.name)
  }
}
