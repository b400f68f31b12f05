/*
 * Holds a server port and SSL flag and builds its localhost URL.
 */
package com.intellij.quarkus.run

class QsServerConfiguration(val serverPort: Int, val sslEnabled: Boolean) {
  fun getApplicationUrl() = (if (sslEnabled) "https" else "http") + "://localhost:$serverPort"
}
