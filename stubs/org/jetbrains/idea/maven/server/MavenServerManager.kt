// Stand-in for the IDE's Maven support.
package org.jetbrains.idea.maven.server

import java.io.File

/**
 * Always resolves the event-listener jar to a fixed path in the system temp directory, without
 * checking that the file exists.
 */
object MavenServerManager {
  fun getMavenEventListener() = File(System.getProperty("java.io.tmpdir"), "maven-event-listener.jar")
}
