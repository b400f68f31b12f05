/*
 * Wraps another run state for debug runs. Execute runs the wrapped state unchanged, then listens
 * to its process output. On the first line containing "Listening for transport dt_socket", it runs
 * the connection's attach callback, or nothing when none is set.
 */
package com.intellij.quarkus.run

import com.intellij.debugger.engine.DelayedRemoteConnection
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project

class QsDebugState(project: Project, val connection: DelayedRemoteConnection, val state: RunProfileState, name: String) : RunProfileState {
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult = state.execute(executor, runner).also { result ->
    result.processHandler.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent) {
        if (event.text.contains("Listening for transport dt_socket")) {
          // Removed before the callback runs, so a repeated listening message never attaches
          // twice.
          result.processHandler.removeProcessListener(this)
          connection.attachRunnable?.run()
        }
      }
    })
  }
}
