/*
 * Derives the port and scheme the Quarkus application will serve on, and gives null when the
 * module has no Maven project. Each property comes from -D JVM options first, then -D program
 * arguments, then src/main/resources/application.properties.
 */
package com.intellij.quarkus.run

import com.intellij.execution.configurations.JavaParameters
import com.intellij.openapi.module.Module
import java.io.File
import java.util.Properties
import org.jetbrains.idea.maven.project.MavenProjectsManager

object QsRunConfigurationUtils {
  fun getServerConfiguration(javaParameters: JavaParameters, module: Module): QsServerConfiguration? {
    val mavenProject = MavenProjectsManager.getInstance(module.project).findProject(module) ?: return null
    val applicationProperties = Properties()
    File(mavenProject.directory, "src/main/resources/application.properties").takeIf { it.isFile }?.reader()?.use(applicationProperties::load)
    fun property(name: String) = javaParameters.vmParametersList.getPropertyValue(name)
                                 ?: javaParameters.programParametersList.getPropertyValue(name) ?: applicationProperties.getProperty(name)
    val sslPort = property("quarkus.http.ssl-port")
    // An SSL port wins: quarkus.http.ssl-port=8443 gives https on 8443 whatever quarkus.http.port
    // says. Without it, http uses quarkus.http.port or 8080. A non-numeric value throws
    // NumberFormatException.
    if (sslPort != null) return QsServerConfiguration(sslPort.toInt(), true)
    return QsServerConfiguration(property("quarkus.http.port")?.toInt() ?: 8080, false)
  }
}
