/*
 * Drives a Quarkus Maven run from the command line. The first argument picks the action and the
 * second names the module directory; fewer than two arguments make the destructuring throw.
 * Settings saved in .idea/quarkusDev.xml are loaded first. "edit" shows the editor in a dialog and
 * writes the edited configuration back. Any other command gets a run state and executes it: the
 * debug executor is used for "debug", a remote target factory for "target", and a local one
 * otherwise.
 */
package example

import com.intellij.execution.Executor
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.*
import com.intellij.execution.target.*
import com.intellij.execution.target.local.LocalTargetEnvironmentFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.quarkus.run.*
import com.intellij.quarkus.run.maven.QsMavenRunConfiguration
import java.io.File
import javax.swing.JOptionPane
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.XMLOutputter
import org.jetbrains.idea.maven.execution.MavenRunConfiguration

fun main(args: Array<String>) {
  val (command, path) = args
  val module = Module(Project(), File(path).absoluteFile)
  val configuration = QsMavenRunConfiguration(module)
  // Set before loading, so a saved workingDirPath replaces this default.
  configuration.runnerParameters.workingDirPath = module.directory.path
  val saved = File(module.directory, ".idea/quarkusDev.xml")
  if (saved.isFile) configuration.readExternal(SAXBuilder().build(saved).rootElement)
  if (command == "edit") {
    val editor = configuration.getConfigurationEditor() as SettingsEditor<MavenRunConfiguration>
    editor.resetEditorFrom(configuration)
    JOptionPane.showMessageDialog(null, editor.createEditor())
    editor.applyEditorTo(configuration)
    saved.parentFile.mkdirs()
    return saved.writeText(XMLOutputter().outputString(Element("configuration").also(configuration::writeExternal)))
  }
  val executor = if (command == "debug") DefaultDebugExecutor() else object : Executor {}
  val factory = if (command == "target") RemoteTargetEnvironmentFactory(TargetEnvironmentConfiguration()) else LocalTargetEnvironmentFactory()
  val state = configuration.getState(executor, ExecutionEnvironment(factory))
  if (state is QsDebugState) {
    // Set before execute, because QsDebugState runs this callback once Maven's output reports the
    // debug socket.
    state.connection.attachRunnable = Runnable { println("Debugger attaches to ${state.connection.hostName}:${state.connection.address}") }
  }
  val processHandler = state.execute(executor, object : ProgramRunner<Any> {}).processHandler
  println("Application URL: " + processHandler.getUserData(QsRunConfigurationService.SERVER_CONFIGURATION_KEY)?.getApplicationUrl())
  processHandler.startNotify()
}
