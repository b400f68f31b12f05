/*
 * Swing form for the Quarkus run settings. resetEditorFrom copies the working directory and target
 * Maven local repository into text fields, and applyEditorTo writes them back. createEditor places
 * each label beside its field in a two-column grid. Both copy methods cast to
 * QsMavenRunConfiguration, so any other MavenRunConfiguration throws ClassCastException.
 */
package com.intellij.quarkus.run.maven

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.quarkus.QuarkusBundle
import java.awt.GridLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import org.jetbrains.idea.maven.execution.MavenRunConfiguration

class QsMavenRunConfigurationSettingsEditor(project: Project) : SettingsEditor<MavenRunConfiguration>() {
  private val workingDirectory = JTextField(30)
  private val targetMavenLocalRepo = JTextField(30)

  override fun resetEditorFrom(settings: MavenRunConfiguration) {
    workingDirectory.text = settings.runnerParameters.workingDirPath
    targetMavenLocalRepo.text = (settings as QsMavenRunConfiguration).targetMavenLocalRepo.orEmpty()
  }

  /**
   * A blank repository field is stored as null, so clearing it unsets the value.
   */
  override fun applyEditorTo(settings: MavenRunConfiguration) {
    settings.runnerParameters.workingDirPath = workingDirectory.text
    (settings as QsMavenRunConfiguration).targetMavenLocalRepo = targetMavenLocalRepo.text.ifBlank { null }
  }

  override fun createEditor() = JPanel(GridLayout(0, 2)).apply {
    add(JLabel(QuarkusBundle.message("run.configuration.working.directory")))
    add(workingDirectory)
    add(JLabel(QuarkusBundle.message("run.configuration.target.maven.local.repo")))
    add(targetMavenLocalRepo)
  }
}
