// Stand-in for the IDE; its remote target runs on this machine.
package com.intellij.execution.target

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.target.value.TargetValue
import com.intellij.util.net.NetUtils
import java.io.File

open class TargetEnvironmentConfiguration

open class TargetEnvironmentRequest {
  val targetPortBindings = mutableSetOf<TargetEnvironment.TargetPortBinding>()
}

open class TargetEnvironment(request: TargetEnvironmentRequest) {
  val targetPortBindings by lazy { request.targetPortBindings.associateWith { it.local ?: bind(it.target) } }

  protected open fun bind(targetPort: Int) = targetPort

  open fun shutdown() {}

  data class TargetPortBinding(val local: Int?, val target: Int)
}

abstract class TargetEnvironmentFactory(val targetConfiguration: TargetEnvironmentConfiguration?) {
  open fun createRequest() = TargetEnvironmentRequest()
  open fun prepareRemoteEnvironment(request: TargetEnvironmentRequest) = TargetEnvironment(request)
}

interface TargetEnvironmentAwareRunProfileState : RunProfileState {
  interface TargetProgressIndicator
}

class TargetedCommandLineBuilder(val exePath: String) {
  val parameters = mutableListOf<String>()
  var workingDirectory: String? = null
  val environmentVariables = linkedMapOf<String, TargetValue<String>>()

  fun addEnvironmentVariable(name: String, value: TargetValue<String>) = environmentVariables.put(name, value)
  fun removeEnvironmentVariable(name: String) = environmentVariables.remove(name)

  /**
   * Launches a local process itself; in the IDE, the builder only builds a command line that the
   * target environment starts.
   */
  fun start(): Process = ProcessBuilder(listOf(exePath) + parameters).directory(workingDirectory?.let(::File)).redirectErrorStream(true)
    .apply { environment().putAll(environmentVariables.mapValues { it.value.resolve() }) }.start()
}

class RemoteTargetEnvironmentFactory(targetConfiguration: TargetEnvironmentConfiguration?) : TargetEnvironmentFactory(targetConfiguration) {
  override fun prepareRemoteEnvironment(request: TargetEnvironmentRequest) = object : TargetEnvironment(request) {
    override fun bind(targetPort: Int) = NetUtils.findAvailableSocketPort()
  }
}
