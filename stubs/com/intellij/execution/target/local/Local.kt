// Stand-in for the IDE's local target: this machine, each port bound to itself.
package com.intellij.execution.target.local

import com.intellij.execution.target.*

class LocalTargetEnvironmentRequest : TargetEnvironmentRequest()

class LocalTargetEnvironmentFactory : TargetEnvironmentFactory(null) {
  override fun createRequest() = LocalTargetEnvironmentRequest()
  override fun prepareRemoteEnvironment(request: TargetEnvironmentRequest) = TargetEnvironment(request)
}
