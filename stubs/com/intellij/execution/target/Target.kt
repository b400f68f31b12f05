// Stand-in for the IDE's target environments, and a remote target that runs the command on this machine and
// forwards a free local port to each target port that has no local port, until it is shut down.
package com.intellij.execution.target

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.target.value.TargetValue
import java.io.File
import java.net.*
import kotlin.concurrent.thread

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
  abstract fun createRequest(): TargetEnvironmentRequest
  abstract fun prepareRemoteEnvironment(request: TargetEnvironmentRequest): TargetEnvironment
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

  fun start(): Process = ProcessBuilder(listOf(exePath) + parameters).directory(workingDirectory?.let(::File)).redirectErrorStream(true)
    .apply { environment().putAll(environmentVariables.mapValues { it.value.resolve() }) }.start()
}

class RemoteTargetEnvironmentFactory(targetConfiguration: TargetEnvironmentConfiguration?) : TargetEnvironmentFactory(targetConfiguration) {
  override fun createRequest() = TargetEnvironmentRequest()
  override fun prepareRemoteEnvironment(request: TargetEnvironmentRequest): TargetEnvironment = RemoteTargetEnvironment(request)
}

private class RemoteTargetEnvironment(request: TargetEnvironmentRequest) : TargetEnvironment(request) {
  private val servers = mutableListOf<ServerSocket>()

  override fun bind(targetPort: Int): Int {
    val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { servers += it }
    thread(isDaemon = true) {
      while (!server.isClosed) {
        val client = runCatching { server.accept() }.getOrNull() ?: continue
        thread(isDaemon = true) {
          runCatching {
            Socket(server.inetAddress, targetPort).use {
              thread(isDaemon = true) { runCatching { client.getInputStream().transferTo(it.getOutputStream()) }; it.close() }
              it.getInputStream().transferTo(client.getOutputStream())
            }
          }
          client.close()
        }
      }
    }
    return server.localPort
  }

  override fun shutdown() = servers.forEach { it.close() }
}
