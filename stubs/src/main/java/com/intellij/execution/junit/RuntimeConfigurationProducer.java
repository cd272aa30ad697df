// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.junit;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.RunManagerEx;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/**
 * Makes a run configuration of its type from the element at a location (a file, class or method),
 * or finds one made before; a copy of the registered producer does each request.
 */
public abstract class RuntimeConfigurationProducer implements Comparable, Cloneable {
  public static final ExtensionPointName<RuntimeConfigurationProducer> RUNTIME_CONFIGURATION_PRODUCER =
    ExtensionPointName.create("com.intellij.configurationProducer");

  private final ConfigurationFactory myFactory;
  private RunnerAndConfigurationSettings myConfiguration;

  protected RuntimeConfigurationProducer(ConfigurationTypeBase type) {
    myFactory = type.getConfigurationFactories()[0];
  }

  /** A copy of this producer holding the configuration made for the location, if any. */
  public RuntimeConfigurationProducer createProducer(Location location, ConfigurationContext context) {
    try {
      RuntimeConfigurationProducer result = (RuntimeConfigurationProducer)clone();
      result.myConfiguration = result.createConfigurationByElement(location, context);
      return result;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The project's configuration of this type made before for the location, or null. */
  public RunnerAndConfigurationSettings findExistingConfiguration(Location location, ConfigurationContext context) {
    RunManagerImpl runManager = (RunManagerImpl)RunManagerEx.getInstanceEx(location.getProject());
    return findExistingByElement(location, runManager.getConfigurationSettings(myFactory.getType()), context);
  }

  public RunnerAndConfigurationSettings getConfiguration() {
    return myConfiguration;
  }

  public abstract PsiElement getSourceElement();

  protected abstract RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context);

  protected RunnerAndConfigurationSettings findExistingByElement(Location location, RunnerAndConfigurationSettings[] existingConfigurations,
                                                                 ConfigurationContext context) {
    return null;
  }

  protected RunnerAndConfigurationSettings cloneTemplateConfiguration(Project project, ConfigurationContext context) {
    return ((RunManagerImpl)RunManagerEx.getInstanceEx(project)).createRunConfiguration("", myFactory);
  }
}
