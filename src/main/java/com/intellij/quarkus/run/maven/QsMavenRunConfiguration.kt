/*
 * Runs a Quarkus application in dev mode through Maven, either on the local machine or on a remote
 * target environment. The configuration forces the quarkus:dev goal, picks a debug or plain state,
 * swaps its own tab into the settings editor and persists an extra local repository path.
 * QsMavenState builds the process in one of two ways: locally from Java parameters with the IDE's
 * Maven event listener stripped, remotely as a targeted command line with its own MAVEN_OPTS and
 * port bindings. State flows through fields: exposePorts stores the server configuration and
 * handleCreatedTargetEnvironment stores the environment, and execute reads both to map the server
 * port and later shut the environment down. A module user-data flag records whether the last run
 * was remote, so a stale dev app model file gets deleted when switching.
 */
package com.intellij.quarkus.run.maven

import com.intellij.build.DefaultBuildDescriptor
import com.intellij.debugger.engine.DelayedRemoteConnection
import com.intellij.execution.CantRunException
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentAwareRunProfileState
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.local.LocalTargetEnvironmentFactory
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.target.value.TargetValue
import com.intellij.microservices.http.request.NavigatorHttpRequest
import com.intellij.microservices.utils.PortBindingNotificationPanel
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.quarkus.QuarkusBundle
import com.intellij.quarkus.run.QsDebugState
import com.intellij.quarkus.run.QsRunConfigurationService
import com.intellij.quarkus.run.QsRunConfigurationUtils
import com.intellij.quarkus.run.QsServerConfiguration
import com.intellij.quarkus.run.QsTargetConfigurationExtension
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.SmartList
import com.intellij.util.net.NetUtils
import java.io.File
import java.util.function.Consumer
import java.util.function.Function
import org.jdom.Element
import org.jetbrains.idea.maven.execution.MavenExternalParameters
import org.jetbrains.idea.maven.execution.MavenRunConfiguration
import org.jetbrains.idea.maven.execution.MavenRunConfiguration.MavenCommandLineState
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType
import org.jetbrains.idea.maven.execution.MavenRunner
import org.jetbrains.idea.maven.execution.MavenRunnerSettings
import org.jetbrains.idea.maven.execution.RunnerBundle
import org.jetbrains.idea.maven.execution.target.MavenCommandLineSetup
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.server.MavenServerManager

/**
 * Run configuration bound to one module; it reuses the first Maven configuration factory and
 * replaces the goals on every run.
 */
class QsMavenRunConfiguration(private val module: Module) :
    MavenRunConfiguration(module.project, MavenRunConfigurationType.getInstance().getConfigurationFactories()[0], "") {
  /**
   * Persisted by readExternal and writeExternal as a child element of the same name, and copied in
   * clone.
   */
  var targetMavenLocalRepo: String? = null

  /**
   * setGoals runs first, so any goals stored in the runner parameters are overwritten before
   * either state is built.
   */
  override fun getState(executor: Executor, executionEnvironment: ExecutionEnvironment): RunProfileState {
    setGoals()
    if (executor is DefaultDebugExecutor) {
      val debugPort = NetUtils.findAvailableSocketPort()
      return QsDebugState(this.project, DelayedRemoteConnection(true, "127.0.0.1", debugPort.toString(), false),
                          QsMavenState(this, executionEnvironment, true, debugPort), this.name)
    }
    return QsMavenState(this, executionEnvironment, false, 0)
  }

  /**
   * Builds local Java parameters from the per-run runner settings, then strips the event listener
   * jar from them.
   */
  private fun createJavaParameters(attachDebugger: Boolean, debugPort: Int): JavaParameters {
    val runnerSettings = this.prepareRunnerSettings(attachDebugger, debugPort)
    val javaParameters = MavenExternalParameters.createJavaParameters(project, runnerParameters, generalSettings,
                                                                      runnerSettings, this)
    return removeMavenEventListener(javaParameters)
  }

  private fun prepareRunnerSettings(attachDebugger: Boolean, debugPort: Int): MavenRunnerSettings {
    // The settings are cloned, so the debug property added below never reaches the stored or
    // project-wide runner settings.
    val runnerSettings = runnerSettings?.clone() ?: MavenRunner.getInstance(project).getState().clone()
    if (attachDebugger) {
      // For example, port 5005 sets the Maven property debug=5005 for this run only.
      runnerSettings.mavenProperties["debug"] = debugPort.toString()
    }
    return runnerSettings
  }

  private fun setGoals() {
    runnerParameters.goals = SmartList("quarkus:dev")
  }

  // Strips the IDE's Maven event listener jar from the extension class path
  private fun removeMavenEventListener(javaParameters: JavaParameters): JavaParameters {
    // The listener path is removed by plain substring replace; nothing changes when the property
    // is missing or does not contain that path.
    val listenerPath = MavenServerManager.getMavenEventListener().absolutePath
    val extClassPath = javaParameters.vmParametersList.getPropertyValue("maven.ext.class.path")
    if (extClassPath != null) {
      if (extClassPath.contains(listenerPath))
        javaParameters.vmParametersList.replaceOrAppend("-Dmaven.ext.class.path", "-Dmaven.ext.class.path=" + extClassPath.replace(listenerPath, ""))
    }
    return javaParameters
  }

  /**
   * Replaces the first tab of the inherited editor group with the Quarkus settings tab; a
   * non-group editor or an empty group is returned unchanged.
   */
  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration?> {
    val settingsEditor = super.getConfigurationEditor()
    if (settingsEditor is SettingsEditorGroup<*>) {
      if (settingsEditor.editors.isNotEmpty()) {
        // The cast relies on the group's editor list being a mutable list of name/editor pairs.
        @Suppress("UNCHECKED_CAST")
        val allEditors = settingsEditor.editors as MutableList<Pair<String, SettingsEditor<MavenRunConfiguration>>>
        allEditors.removeAt(0)
        allEditors.add(0, Pair.create(QuarkusBundle.message("run.configuration.configuration.tab"),
                                      QsMavenRunConfigurationSettingsEditor(project)))
      }
    }
    return settingsEditor
  }

  override fun clone(): QsMavenRunConfiguration {
    val configuration = super.clone() as QsMavenRunConfiguration
    configuration.targetMavenLocalRepo = targetMavenLocalRepo
    return configuration
  }

  /**
   * A missing element leaves the current value untouched; the stored text is trimmed.
   */
  override fun readExternal(element: Element) {
    super.readExternal(element)
    val m2RepoElement = element.getChild("targetMavenLocalRepo")
    if (m2RepoElement != null) {
      targetMavenLocalRepo = m2RepoElement.textTrim
    }
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    val m2RepoElement = Element("targetMavenLocalRepo")
    m2RepoElement.setText(targetMavenLocalRepo)
    element.addContent(m2RepoElement)
  }

  /**
   * Execution state shared by the run and debug paths; attachDebugger and debugPort decide the
   * debug property and the debug port binding.
   */
  class QsMavenState(
    val configuration: QsMavenRunConfiguration,
    environment: ExecutionEnvironment,
    private val attachDebugger: Boolean,
    private val debugPort: Int,
  ) : MavenCommandLineState(environment, configuration) {
    /**
     * Set once the target environment exists; execute reads its port bindings and shuts it down
     * when the process ends.
     */
    private var resolvedEnvironment: TargetEnvironment? = null
    private var targetLocalRepoResolver: Consumer<TargetEnvironment>? = null
    /**
     * Written in exposePorts and read in execute, which may happen on different threads.
     */
    @Volatile
    private var serverConfiguration: QsServerConfiguration? = null
    /**
     * Only local runs use Java parameters; remote runs get an empty instance because their command
     * line comes from createTargetedCommandLine.
     */
    override fun createJavaParameters(): JavaParameters {
      if (environment.targetEnvironmentFactory is LocalTargetEnvironmentFactory) {
        return configuration.createJavaParameters(attachDebugger, debugPort)
      }
      return JavaParameters()
    }

    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
      val executionResult = super.execute(executor, runner)
      val processHandler = executionResult.processHandler
      processHandler.addProcessListener(object : ProcessAdapter() {
        override fun processTerminated(event: ProcessEvent) {
          // The listener removes itself so the environment is shut down once per process.
          resolvedEnvironment?.shutdown()
          processHandler.removeProcessListener(this)
        }
      })
      // Without a detected server configuration no port data is attached to the handler.
      val serverConfiguration = serverConfiguration ?: return executionResult
      var resolvedServerPort = serverConfiguration.serverPort
      // The unmapped port is stored first, so the handler carries it even if mapping changes the
      // URL.
      processHandler.putUserData(QsRunConfigurationService.APPLICATION_SERVER_PORT_KEY, resolvedServerPort)
      val boundPortMap = resolvedEnvironment?.targetPortBindings
      if (boundPortMap != null) {
        // For example, target port 8080 bound to local port 32768 resolves to 32768; with no
        // matching binding it stays 8080.
        resolvedServerPort = boundPortMap.entries.find { it.key.target == resolvedServerPort }?.value ?: resolvedServerPort
      }
      val resolvedConfiguration = QsServerConfiguration(resolvedServerPort, serverConfiguration.sslEnabled)
      processHandler.putUserData(QsRunConfigurationService.SERVER_CONFIGURATION_KEY, resolvedConfiguration)

      // Only when the port was remapped does the console get a panel showing the local URL;
      // consoles other than ConsoleViewImpl skip it.
      if (resolvedServerPort != serverConfiguration.serverPort) {
        val console = executionResult.executionConsole as? ConsoleViewImpl ?: return executionResult
        val request = NavigatorHttpRequest(resolvedConfiguration.getApplicationUrl(), "GET", emptyList(), emptyList())
        PortBindingNotificationPanel(
          configuration.project, request, configuration.name, serverConfiguration.serverPort, resolvedServerPort)
          .also { notificationPanel ->
            notificationPanel.registerProcessListener(processHandler, console)
            val nopPanel = NonOpaquePanel(notificationPanel)
            nopPanel.setBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM))
            console.addNotificationComponent(nopPanel)
          }
      }
      return executionResult
    }

    /**
     * Builds the result directly: a console attached to the process handler plus the state's
     * standard actions.
     */
    override fun doRunExecute(executor: Executor, runner: ProgramRunner<*>, taskId: ExternalSystemTaskId?, progressListener: DefaultBuildDescriptor?, processHandler: ProcessHandler, targetFileMapper: Function<String, String>): ExecutionResult {
      val console = this.createConsole(executor)
      console?.attachToProcess(processHandler)
      return DefaultExecutionResult(console, processHandler, *this.createActions(console, processHandler, executor))
    }

    /**
     * Every request gets ports exposed first; local runs then use the inherited builder, remote
     * runs a Maven command line built for the target.
     */
    override fun createTargetedCommandLine(request: TargetEnvironmentRequest, targetConfiguration: TargetEnvironmentConfiguration?): TargetedCommandLineBuilder {
      exposePorts(request)
      if (request is LocalTargetEnvironmentRequest) {
        // A dev app model left over from a remote target run is not valid locally
        if (configuration.module.getUserData(TARGET_TYPE_KEY) == true) {
          deleteDevAppModel()
        }
        // Clearing the flag means the next local run deletes nothing unless a remote run happens
        // in between.
        configuration.module.putUserData(TARGET_TYPE_KEY, null)
        return super.createTargetedCommandLine(request, targetConfiguration)
      }
      else {
        // A remote request cannot be served without its target configuration.
        if (targetConfiguration == null) {
          throw CantRunException(RunnerBundle.message("cannot.find.target.environment.configuration"))
        }
        configuration.module.putUserData(TARGET_TYPE_KEY, true)
        // Every remote run deletes the model and marks the module, so the next local run deletes
        // it again.
        deleteDevAppModel()

        val settings = MavenRunConfiguration.MavenSettings(configuration.project)
        settings.myGeneralSettings = configuration.generalSettings
        settings.myRunnerParameters = configuration.runnerParameters
        settings.myRunnerSettings = configuration.prepareRunnerSettings(attachDebugger, debugPort)
        // The first extension returning a non-null pair supplies the target repo path (first) and
        // a resolver run once the environment exists (second).
        val targetMavenLocalRepoAndResolver =
          QsTargetConfigurationExtension.EP_NAME.computeSafeIfAny { ext ->
            ext.prepareTargetLocalRepo(request, targetConfiguration, configuration)
          }
        targetLocalRepoResolver = targetMavenLocalRepoAndResolver?.second

        val builder = MavenCommandLineSetup(configuration.project, configuration.name, request, targetConfiguration)
          .setupCommandLine(settings, false).commandLine
        // MAVEN_OPTS is rebuilt after the base setup, replacing any value it set.
        setupMavenOpts(settings, builder, targetMavenLocalRepoAndResolver?.first)
        QsTargetConfigurationExtension.EP_NAME.forEachExtensionSafe { ext -> ext.customizeCommandLine(targetConfiguration, builder) }
        return builder
      }
    }

    /**
     * The stored environment serves port lookup and shutdown in execute; the resolver from
     * createTargetedCommandLine receives it here.
     */
    override fun handleCreatedTargetEnvironment(environment: TargetEnvironment, targetProgressIndicator: TargetEnvironmentAwareRunProfileState.TargetProgressIndicator) {
      super.handleCreatedTargetEnvironment(environment, targetProgressIndicator)
      resolvedEnvironment = environment
      targetLocalRepoResolver?.accept(environment)
    }

    /**
     * Returns false so the base state prepares no debugger connection of its own; debugging relies
     * on the delayed remote connection made in getState.
     */
    override fun shouldPrepareDebuggerConnection(): Boolean {
      return false
    }

    private fun exposePorts(request: TargetEnvironmentRequest) {
      if (attachDebugger) {
        // The debug port is bound to the same number on both sides.
        request.targetPortBindings.add(TargetEnvironment.TargetPortBinding(debugPort, debugPort))
      }
      val javaParameters = JavaParameters()
      javaParameters.vmParametersList.addParametersString(configuration.prepareRunnerSettings(attachDebugger, debugPort).vmOptions)

      // Local runs detect the server from the full Java parameters; remote runs only from the
      // runner VM options placed in a throwaway instance.
      serverConfiguration = QsRunConfigurationUtils.getServerConfiguration(if (request is LocalTargetEnvironmentRequest) getJavaParameters() else javaParameters, configuration.module)
      val serverConfiguration = serverConfiguration
      if (serverConfiguration != null && request !is LocalTargetEnvironmentRequest) {
        // A null local port lets the target choose one; execute later finds it by matching the
        // target port.
        request.targetPortBindings.add(TargetEnvironment.TargetPortBinding(null, serverConfiguration.serverPort))
      }
    }

    /**
     * Options are joined in order: repo path, then MAVEN_OPTS from the runner environment, then VM
     * options. For example /root/.m2, -Xmx1g and -Dx=1 give "-Dmaven.repo.local=/root/.m2 -Xmx1g
     * -Dx=1".
     */
    private fun setupMavenOpts(settings: MavenRunConfiguration.MavenSettings, commandLine: TargetedCommandLineBuilder, targetMavenRepoLocalPath: TargetValue<String>?) {
      // Removed first so the composite value below is the only MAVEN_OPTS.
      commandLine.removeEnvironmentVariable("MAVEN_OPTS")
      val opts = mutableListOf<TargetValue<String>>()
      if (targetMavenRepoLocalPath != null) {
        opts.add(TargetValue.map(targetMavenRepoLocalPath) { p: String -> "-Dmaven.repo.local=$p" })
      }

      val environmentProperties = settings.myRunnerSettings.environmentProperties
      for (entry in environmentProperties) {
        if ("MAVEN_OPTS" == entry.key) {
          opts.add(TargetValue.fixed(entry.value))
        }
      }
      if (settings.myRunnerSettings.vmOptions.isNotBlank()) {
        opts.add(TargetValue.fixed(settings.myRunnerSettings.vmOptions))
      }
      commandLine.addEnvironmentVariable("MAVEN_OPTS", TargetValue.composite(opts) { t: Collection<String> -> t.joinToString(" ") })
    }

    /**
     * Deletes buildDirectory/quarkus/bootstrap/dev-app-model.dat when it is a regular file; a
     * module without a Maven project is skipped.
     */
    private fun deleteDevAppModel() {
      val mavenProject = MavenProjectsManager.getInstance(configuration.project).findProject(configuration.module) ?: return
      val devAppModel = File(FileUtil.toSystemIndependentName(mavenProject.buildDirectory) + "/quarkus/bootstrap/dev-app-model.dat")
      try {
        if (devAppModel.exists() && !devAppModel.isDirectory) {
          devAppModel.delete()
        }
      }
      catch (e: Exception) {
        // Failures are only logged at debug level and never stop the run.
        LOG.debug("Could not delete dev-app-model.dat", e)
      }
    }
  }
}

/**
 * Module user data: true after a remote run, cleared to null by a local run.
 */
private val TARGET_TYPE_KEY = Key<Boolean>("QsMavenRunConfiguration.targetType")
private val LOG = Logger.getInstance(QsMavenRunConfiguration::class.java)
