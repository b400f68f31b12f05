// Stand-in for the IDE.
package com.intellij.execution.impl

import com.intellij.execution.process.*
import java.awt.BorderLayout
import javax.swing.*

class ConsoleViewImpl : JPanel(BorderLayout()) {
  // Prints to stdout, not in the console.
  fun attachToProcess(processHandler: ProcessHandler) = processHandler.addProcessListener(object : ProcessAdapter() {
    override fun onTextAvailable(event: ProcessEvent) = print(event.text)
  })

  fun addNotificationComponent(component: JComponent) = add(component, BorderLayout.NORTH)
}
