// Stand-in for the IDE.
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler

interface Executor

interface ExecutionResult {
  val processHandler: ProcessHandler
  val executionConsole: Any?
}

/**
 * Drops the actions, which the IDE result keeps.
 */
class DefaultExecutionResult(override val executionConsole: Any?, override val processHandler: ProcessHandler, vararg actions: Any) :
  ExecutionResult

class CantRunException(message: String) : Exception(message)
