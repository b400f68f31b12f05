package com.intellij.quarkus.run

import com.intellij.debugger.engine.DelayedRemoteConnection
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project

/** Runs the state and attaches the debugger once dev mode listens on the debug port. */
class QsDebugState(project: Project, val connection: DelayedRemoteConnection, val state: RunProfileState, name: String) : RunProfileState {
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
    val executionResult = state.execute(executor, runner)
    val processHandler = executionResult.processHandler
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent) {
        if (event.text.contains("Listening for transport dt_socket")) {
          processHandler.removeProcessListener(this)
          connection.attachRunnable?.run()
        }
      }
    })
    return executionResult
  }
}
