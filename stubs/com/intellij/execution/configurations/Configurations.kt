// Stand-in for the IDE.
package com.intellij.execution.configurations

import com.intellij.execution.*
import com.intellij.execution.runners.ProgramRunner

interface RunConfiguration

interface RunProfileState {
  fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult
}

class ConfigurationFactory

class ParametersList {
  val list = mutableListOf<String>()

  fun add(parameter: String) = list.add(parameter)

  /**
   * Splits on spaces and ignores quotes, unlike the IDE, which keeps quoted arguments whole.
   */
  fun addParametersString(parameters: String) = parameters.split(' ').filter { it.isNotBlank() }.forEach(::add)

  fun getPropertyValue(name: String) = list.lastOrNull { it.startsWith("-D$name=") }?.substringAfter('=')

  fun replaceOrAppend(prefix: String, replacement: String) {
    val index = list.indexOfFirst { it.startsWith(prefix) }
    if (index < 0) list += replacement else list[index] = replacement
  }
}

class JavaParameters {
  val vmParametersList = ParametersList()
  val programParametersList = ParametersList()
  var mainClass: String? = null
  val classPath = mutableListOf<String>()
  val env = mutableMapOf<String, String>()
  var workingDirectory: String? = null
}
