// Stand-in for the IDE.
package com.intellij.debugger.engine

/**
 * Drops useSockets and serverMode, which the IDE keeps.
 */
class DelayedRemoteConnection(useSockets: Boolean, val hostName: String, val address: String, serverMode: Boolean) {
  var attachRunnable: Runnable? = null
}
