// Stand-in for the IDE's Maven support; it launches the Maven installed here.
package org.jetbrains.idea.maven.execution

import com.intellij.build.DefaultBuildDescriptor
import com.intellij.execution.*
import com.intellij.execution.configurations.*
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.*
import com.intellij.execution.target.*
import com.intellij.execution.target.TargetEnvironmentAwareRunProfileState.TargetProgressIndicator
import com.intellij.execution.target.value.TargetValue
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.options.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import java.io.File
import java.util.function.Function
import org.jdom.Element
import org.jetbrains.idea.maven.server.MavenServerManager

class MavenGeneralSettings

class MavenRunnerParameters(var workingDirPath: String = "", var goals: MutableList<String> = mutableListOf())

class MavenRunnerSettings : Cloneable {
  var mavenProperties = mutableMapOf<String, String>()
  var environmentProperties = mutableMapOf<String, String>()
  var vmOptions = ""

  public override fun clone() = (super.clone() as MavenRunnerSettings).also {
    it.mavenProperties = LinkedHashMap(mavenProperties)
  }
}

object MavenRunner {
  private val state = MavenRunnerSettings()

  /**
   * Ignores the project and returns one shared settings object, whereas the IDE keeps runner
   * settings per project.
   */
  fun getInstance(project: Project) = this
  fun getState() = state
}

object MavenRunConfigurationType {
  fun getInstance() = this
  fun getConfigurationFactories() = arrayOf(ConfigurationFactory())
}

object RunnerBundle {
  /**
   * Knows a single key and throws NoSuchElementException for others, unlike the IDE bundle, which
   * holds all runner messages.
   */
  fun message(key: String) = mapOf("cannot.find.target.environment.configuration" to "Cannot find target environment configuration").getValue(key)
}

internal fun mavenArguments(parameters: MavenRunnerParameters, settings: MavenRunnerSettings) =
  parameters.goals + settings.mavenProperties.map { (name, value) -> "-D$name=$value" }

object MavenExternalParameters {
  fun createJavaParameters(project: Project, parameters: MavenRunnerParameters, generalSettings: MavenGeneralSettings?,
                           runnerSettings: MavenRunnerSettings, configuration: MavenRunConfiguration) = JavaParameters().apply {
    // Finds Maven from MAVEN_HOME or the first executable mvn on PATH and ignores generalSettings,
    // whereas the IDE takes the Maven home from the general settings.
    val home = System.getenv("MAVEN_HOME") ?: System.getenv("PATH").split(File.pathSeparator).map { File(it, "mvn") }
      .first { it.canExecute() }.canonicalFile.parentFile.parent
    mainClass = "org.codehaus.plexus.classworlds.launcher.Launcher"
    classPath += File(home, "boot").listFiles()!!.filter { it.extension == "jar" }.map { it.path }
    workingDirectory = parameters.workingDirPath
    listOf("-Dclassworlds.conf=$home/bin/m2.conf", "-Dmaven.home=$home", "-Dmaven.multiModuleProjectDirectory=${parameters.workingDirPath}",
           "-Dmaven.ext.class.path=${MavenServerManager.getMavenEventListener().absolutePath}").forEach(vmParametersList::add)
    vmParametersList.addParametersString(runnerSettings.vmOptions)
    mavenArguments(parameters, runnerSettings).forEach(programParametersList::add)
    env.putAll(runnerSettings.environmentProperties)
  }
}

abstract class MavenRunConfiguration(val project: Project, factory: ConfigurationFactory, var name: String) : RunConfiguration, Cloneable {
  var runnerParameters = MavenRunnerParameters()
  var generalSettings = MavenGeneralSettings()
  var runnerSettings: MavenRunnerSettings? = null

  abstract fun getState(executor: Executor, executionEnvironment: ExecutionEnvironment): RunProfileState?

  open fun getConfigurationEditor(): SettingsEditor<out RunConfiguration?> =
    SettingsEditorGroup<MavenRunConfiguration>().apply { editors += Pair.create("Parameters", SettingsEditor()) }

  public override fun clone() = (super.clone() as MavenRunConfiguration).also {
    it.runnerSettings = runnerSettings?.clone()
  }

  /**
   * Only workingDirPath is restored here, while the IDE class reads back all its runner parameters
   * and settings.
   */
  open fun readExternal(element: Element) {
    element.getChildText("workingDirPath")?.let { runnerParameters.workingDirPath = it }
  }

  open fun writeExternal(element: Element) {
    element.addContent(Element("workingDirPath").setText(runnerParameters.workingDirPath))
  }

  class MavenSettings(project: Project) {
    var myGeneralSettings: MavenGeneralSettings? = null
    var myRunnerParameters = MavenRunnerParameters()
    var myRunnerSettings = MavenRunnerSettings()
  }

  abstract class MavenCommandLineState(val environment: ExecutionEnvironment, configuration: MavenRunConfiguration) :
    TargetEnvironmentAwareRunProfileState {
    private val javaParametersOnce by lazy { createJavaParameters() }

    protected abstract fun createJavaParameters(): JavaParameters

    fun getJavaParameters() = javaParametersOnce

    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
      val factory = environment.targetEnvironmentFactory
      val request = factory.createRequest()
      val commandLine = createTargetedCommandLine(request, factory.targetConfiguration)
      handleCreatedTargetEnvironment(factory.prepareRemoteEnvironment(request), object : TargetProgressIndicator {})
      return doRunExecute(executor, runner, null, null, ProcessHandler(commandLine.start()), Function.identity())
    }

    abstract fun doRunExecute(executor: Executor, runner: ProgramRunner<*>, taskId: ExternalSystemTaskId?, progressListener: DefaultBuildDescriptor?,
                              processHandler: ProcessHandler, targetFileMapper: Function<String, String>): ExecutionResult

    protected fun createConsole(executor: Executor): ConsoleViewImpl? = ConsoleViewImpl()

    protected fun createActions(console: ConsoleViewImpl?, processHandler: ProcessHandler, executor: Executor) = emptyArray<Any>()

    open fun createTargetedCommandLine(request: TargetEnvironmentRequest, targetConfiguration: TargetEnvironmentConfiguration?) =
      TargetedCommandLineBuilder(File(System.getProperty("java.home"), "bin/java").path).apply {
        val java = getJavaParameters()
        parameters += java.vmParametersList.list + listOf("-cp", java.classPath.joinToString(File.pathSeparator), java.mainClass!!) +
                      java.programParametersList.list
        workingDirectory = java.workingDirectory
        java.env.forEach { (name, value) -> addEnvironmentVariable(name, TargetValue.fixed(value)) }
      }

    open fun handleCreatedTargetEnvironment(environment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator) {}

    open fun shouldPrepareDebuggerConnection() = true
  }
}
