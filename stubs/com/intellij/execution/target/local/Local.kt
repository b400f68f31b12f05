// Stand-in for the IDE.
package com.intellij.execution.target.local

import com.intellij.execution.target.*

class LocalTargetEnvironmentRequest : TargetEnvironmentRequest()

class LocalTargetEnvironmentFactory : TargetEnvironmentFactory(null) {
  override fun createRequest() = LocalTargetEnvironmentRequest()
}
