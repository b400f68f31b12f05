// Stand-in for the IDE's Maven support.
package org.jetbrains.idea.maven.execution.target

import com.intellij.execution.target.*
import com.intellij.execution.target.value.TargetValue
import com.intellij.openapi.project.Project
import org.jetbrains.idea.maven.execution.MavenRunConfiguration.MavenSettings
import org.jetbrains.idea.maven.execution.mavenArguments

/**
 * Ignores all constructor arguments and the debug flag; the executable is always mvn.
 */
class MavenCommandLineSetup(project: Project, name: String, request: TargetEnvironmentRequest, targetConfiguration: TargetEnvironmentConfiguration) {
  val commandLine = TargetedCommandLineBuilder("mvn")

  fun setupCommandLine(settings: MavenSettings, debug: Boolean) = apply {
    commandLine.parameters += mavenArguments(settings.myRunnerParameters, settings.myRunnerSettings)
    commandLine.workingDirectory = settings.myRunnerParameters.workingDirPath
    settings.myRunnerSettings.environmentProperties.forEach { commandLine.addEnvironmentVariable(it.key, TargetValue.fixed(it.value)) }
  }
}
