// Stand-in for the IDE debugger's remote connection, attached later through its attach hook.
package com.intellij.debugger.engine

class DelayedRemoteConnection(useSockets: Boolean, val hostName: String, val address: String, serverMode: Boolean) {
  var attachRunnable: Runnable? = null
}
