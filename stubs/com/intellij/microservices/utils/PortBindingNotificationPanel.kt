// Stand-in for the IDE.
package com.intellij.microservices.utils

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.microservices.http.request.NavigatorHttpRequest
import com.intellij.openapi.project.Project
import javax.swing.JLabel

class PortBindingNotificationPanel(project: Project, request: NavigatorHttpRequest, name: String, targetPort: Int, localPort: Int) :
  JLabel("$name: target port $targetPort is bound to local port $localPort, ${request.url}") {
  /**
   * Empty in this stub: the handler and console arguments are ignored.
   */
  fun registerProcessListener(processHandler: ProcessHandler, console: ConsoleViewImpl) {}
}
