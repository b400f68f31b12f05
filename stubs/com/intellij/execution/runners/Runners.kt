// Stand-in for the IDE.
package com.intellij.execution.runners

import com.intellij.execution.target.TargetEnvironmentFactory
import com.intellij.execution.target.local.LocalTargetEnvironmentFactory

class ExecutionEnvironment(val targetEnvironmentFactory: TargetEnvironmentFactory = LocalTargetEnvironmentFactory())

interface ProgramRunner<S>
