// Stand-in for the IDE's Maven support.
package org.jetbrains.idea.maven.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.io.File

class MavenProject(val directory: File) {
  val buildDirectory: String get() = File(directory, "target").path
}

object MavenProjectsManager {
  fun getInstance(project: Project) = this
  /**
   * Any pom.xml counts here; the IDE finds only imported projects.
   */
  fun findProject(module: Module) = module.directory.takeIf { File(it, "pom.xml").isFile }?.let(::MavenProject)
}
