// Stand-in for the IDE.
package com.intellij.util.net

import java.net.ServerSocket

object NetUtils {
  fun findAvailableSocketPort() = ServerSocket(0).use { it.localPort }
}
