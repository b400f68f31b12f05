// Stand-in for the IDE.
package com.intellij.execution.process

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class ProcessEvent(val text: String)

open class ProcessAdapter {
  open fun onTextAvailable(event: ProcessEvent) {}
  open fun processTerminated(event: ProcessEvent) {}
}

class ProcessHandler(val process: Process) : UserDataHolderBase() {
  private val listeners = CopyOnWriteArrayList<ProcessAdapter>()

  fun addProcessListener(listener: ProcessAdapter) = listeners.add(listener)
  fun removeProcessListener(listener: ProcessAdapter) = listeners.remove(listener)

  /**
   * Blocks until exit; the IDE's handler reads output on another thread.
   */
  fun startNotify() {
    process.inputStream.bufferedReader().forEachLine { line -> listeners.forEach { it.onTextAvailable(ProcessEvent(line + "\n")) } }
    listeners.forEach { it.processTerminated(ProcessEvent("exit code ${process.waitFor()}")) }
  }
}
