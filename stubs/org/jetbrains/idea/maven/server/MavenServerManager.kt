// Stand-in for the IDE's Maven server manager: the IDE's Maven event listener jar, which the IDE puts on maven.ext.class.path.
package org.jetbrains.idea.maven.server

import java.io.File

object MavenServerManager {
  fun getMavenEventListener() = File(System.getProperty("java.io.tmpdir"), "maven-event-listener.jar")
}
