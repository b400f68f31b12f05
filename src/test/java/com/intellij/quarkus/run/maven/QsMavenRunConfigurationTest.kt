/*
 * Checks with JUnit 5 how QsMavenRunConfiguration turns settings into Maven runs. Each test uses a
 * fresh temporary directory holding a minimal pom.xml and a configuration with goal clean, JVM
 * options -Xmx1g -Dquarkus.http.port=9000 and a target repository at dir/m2. The tests inspect the
 * resulting Java parameters, targeted command line and handler user data, or round-trip settings
 * through XML and the editor.
 */
package com.intellij.quarkus.run.maven

import com.intellij.execution.*
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.*
import com.intellij.execution.target.*
import com.intellij.execution.target.local.*
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.intellij.quarkus.run.*
import com.intellij.quarkus.run.maven.QsMavenRunConfiguration.QsMavenState
import java.io.File
import org.jdom.Element
import org.jetbrains.idea.maven.execution.MavenRunnerSettings
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class QsMavenRunConfigurationTest {
  @TempDir lateinit var dir: File
  /**
   * A plain executor, not the debug one, so getState gives a QsMavenState that state() can cast
   * to.
   */
  private val run = object : Executor {}

  private fun newConfiguration() = QsMavenRunConfiguration(Module(Project(), dir))

  private fun configuration() = newConfiguration().apply {
    // The pom.xml lets the Maven project lookup find a project, without which no server
    // configuration is produced.
    File(dir, "pom.xml").writeText("<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version></project>")
    runnerParameters.workingDirPath = dir.path
    runnerParameters.goals = mutableListOf("clean")
    runnerSettings = MavenRunnerSettings().apply { vmOptions = "-Xmx1g -Dquarkus.http.port=9000" }
    targetMavenLocalRepo = "$dir/m2"
  }

  private fun state(factory: TargetEnvironmentFactory = LocalTargetEnvironmentFactory()) =
    configuration().getState(run, ExecutionEnvironment(factory)) as QsMavenState

  private fun execute(state: QsMavenState) = state.execute(run, object : ProgramRunner<Any> {}).processHandler

  @Test
  fun `run launches Maven with quarkus dev`() {
    val state = state()
    val processHandler = execute(state)
    // The configured goal clean is gone: only quarkus:dev is passed to Maven.
    assertEquals(listOf("quarkus:dev"), state.getJavaParameters().programParametersList.list)
    assertEquals("", state.getJavaParameters().vmParametersList.getPropertyValue("maven.ext.class.path"))
    // 9000 comes from the -Dquarkus.http.port in the JVM options.
    assertEquals(9000, processHandler.getUserData(QsRunConfigurationService.APPLICATION_SERVER_PORT_KEY))
    assertTrue(processHandler.process.inputStream.reader().readText().contains("prefix 'quarkus'"))
  }

  @Test
  fun `debug passes a free port to Maven on a copy of the settings`() {
    val state = configuration().getState(DefaultDebugExecutor(), ExecutionEnvironment()) as QsDebugState
    val mavenState = state.state as QsMavenState
    assertEquals("127.0.0.1", state.connection.hostName)
    // The debug port reaches Maven as a -Ddebug program argument equal to the connection address.
    assertEquals(state.connection.address, mavenState.getJavaParameters().programParametersList.getPropertyValue("debug"))
    // The configuration the state holds gained no Maven properties from the debug setup.
    assertTrue(mavenState.configuration.runnerSettings!!.mavenProperties.isEmpty())
  }

  @Test
  fun `a target run rebuilds MAVEN_OPTS and swaps the server port for the bound one`() {
    val state = state(RemoteTargetEnvironmentFactory(TargetEnvironmentConfiguration()))
    val mavenOpts = state.createTargetedCommandLine(TargetEnvironmentRequest(), TargetEnvironmentConfiguration()).environmentVariables["MAVEN_OPTS"]
    // The local repository option comes before the configured JVM options in MAVEN_OPTS.
    assertEquals("-Dmaven.repo.local=$dir/m2 -Xmx1g -Dquarkus.http.port=9000", mavenOpts!!.resolve())
    val processHandler = execute(state)
    processHandler.process.destroyForcibly().waitFor()
    assertEquals(9000, processHandler.getUserData(QsRunConfigurationService.APPLICATION_SERVER_PORT_KEY))
    // The server configuration holds the local port bound for target port 9000, which differs from
    // 9000.
    assertNotEquals(9000, processHandler.getUserData(QsRunConfigurationService.SERVER_CONFIGURATION_KEY)!!.serverPort)
    // A remote factory without a target configuration cannot run.
    val error = assertThrows(CantRunException::class.java) { execute(state(RemoteTargetEnvironmentFactory(null))) }
    assertEquals("Cannot find target environment configuration", error.message)
  }

  @Test
  fun `a local run after a target run deletes the dev app model`() {
    val model = File(dir, "target/quarkus/bootstrap/dev-app-model.dat")
    val state = state()
    // Each row rewrites an empty model file and checks whether building the command line deleted
    // it. A target request deletes it, and the first local request after it also does. A second
    // local request in a row leaves it.
    for ((request, deleted) in listOf(TargetEnvironmentRequest() to true, LocalTargetEnvironmentRequest() to true, LocalTargetEnvironmentRequest() to false)) {
      model.parentFile.mkdirs()
      model.writeText("")
      state.createTargetedCommandLine(request, TargetEnvironmentConfiguration())
      assertEquals(deleted, !model.exists())
    }
  }

  @Test
  fun `save, load and copy carry the target repository`() {
    val loaded = newConfiguration().apply { readExternal(Element("configuration").also(configuration()::writeExternal)) }
    assertEquals("$dir $dir/m2", "${loaded.runnerParameters.workingDirPath} ${loaded.clone().targetMavenLocalRepo}")
    assertNull(newConfiguration().apply { readExternal(Element("configuration")) }.targetMavenLocalRepo)
  }

  @Test
  fun `the editor's first tab is the Quarkus tab`() {
    val tab = (configuration().getConfigurationEditor() as SettingsEditorGroup<QsMavenRunConfiguration>).editors[0]
    val edited = newConfiguration()
    // Filled from a configured instance and applied to a fresh one, so the tab carries both
    // settings across.
    tab.second.resetEditorFrom(configuration())
    tab.second.applyEditorTo(edited)
    assertEquals("Configuration $dir $dir/m2", "${tab.first} ${edited.runnerParameters.workingDirPath} ${edited.targetMavenLocalRepo}")
  }
}
