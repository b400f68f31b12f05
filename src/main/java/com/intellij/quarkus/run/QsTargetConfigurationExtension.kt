/*
 * Lets plugins registered under com.intellij.quarkus.targetConfigurationExtension supply the Maven
 * local repository path on a target environment, with a callback that receives the prepared
 * TargetEnvironment. They can also adjust the targeted command line.
 * QsTargetMavenLocalRepoExtension offers the configuration's targetMavenLocalRepo as a fixed value
 * with a callback that does nothing.
 */
package com.intellij.quarkus.run

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.value.TargetValue
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Pair
import com.intellij.quarkus.run.maven.QsMavenRunConfiguration
import java.util.function.Consumer

interface QsTargetConfigurationExtension {
  /**
   * Null means this extension has no repository to offer.
   */
  fun prepareTargetLocalRepo(request: TargetEnvironmentRequest, targetConfiguration: TargetEnvironmentConfiguration,
                             configuration: QsMavenRunConfiguration): Pair<TargetValue<String>, Consumer<TargetEnvironment>>?

  fun customizeCommandLine(targetConfiguration: TargetEnvironmentConfiguration, builder: TargetedCommandLineBuilder) {}

  companion object {
    val EP_NAME = ExtensionPointName<QsTargetConfigurationExtension>("com.intellij.quarkus.targetConfigurationExtension")
  }
}

class QsTargetMavenLocalRepoExtension : QsTargetConfigurationExtension {
  override fun prepareTargetLocalRepo(request: TargetEnvironmentRequest, targetConfiguration: TargetEnvironmentConfiguration,
                                      configuration: QsMavenRunConfiguration) =
    configuration.targetMavenLocalRepo?.takeIf { it.isNotBlank() }?.let { Pair.create(TargetValue.fixed(it), Consumer<TargetEnvironment> {}) }
}
