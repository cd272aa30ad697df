/*
 * Finds or creates OCUnit run configurations for a place in Objective-C source. To create one, it
 * climbs from the location to the enclosing file, class or method, keeps it only if it lies in a
 * test class, and switches to that class's implementation. It then builds settings on a unit-test
 * target that contains the implementation file. Target and build configuration come from the
 * currently selected run configuration when they fit, otherwise from the type's defaults. Lookup
 * of an existing configuration compares class and method names exactly, and mySourceElement
 * remembers the element that the last successful creation used.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData;
import com.jetbrains.cidr.execution.OCRunConfiguration;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitRunConfigurationProducer extends RuntimeConfigurationProducer implements Cloneable {

  /**
   * Null until createConfigurationByElement succeeds, then the element the last configuration was
   * built from.
   */
  private PsiElement mySourceElement;

  public OCUnitRunConfigurationProducer() {
    super(OCUnitRunConfigurationType.getInstance());
  }

  @Override
  public PsiElement getSourceElement() {
    return mySourceElement;
  }

  @Override
  public int compareTo(Object o) {
    // Returns -1 for every argument, so this producer always reports itself as ordering before
    // whatever it is compared with.
    return -1;
  }

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(
    Location location, @NotNull RunnerAndConfigurationSettings[] existingConfigurations, ConfigurationContext context
  ) {
    PsiElement element = location.getPsiElement();
    String testClass;
    String testMethod;
    // Unlike creation, no climbing to a parent or to the implementation happens here, so only a
    // class or method element itself can match. A class gives a null method, which matches
    // configurations that run the whole class.
    if (element instanceof OCClassDeclaration) {
      testClass = ((OCClassDeclaration)element).getName();
      testMethod = null;
    }
    else if (element instanceof OCMethod) {
      testClass = ((OCMethod)element).getContainingClass().getName();
      testMethod = ((OCMethod)element).getName();
    }
    else {
      return null;
    }

    for (RunnerAndConfigurationSettings existingConfiguration : existingConfigurations) {
      final RunConfiguration configuration = existingConfiguration.getConfiguration();
      if (configuration instanceof OCUnitRunConfiguration) {
        final OCUnitRunConfiguration ocunitConfiguration = (OCUnitRunConfiguration)configuration;
        // Comparing.equal treats two nulls as equal, and the first match in array order wins.
        if (Comparing.equal(ocunitConfiguration.getTestClass(), testClass) &&
            Comparing.equal(ocunitConfiguration.getTestMethod(), testMethod)) {
          return existingConfiguration;
        }
      }
    }

    return null;
  }

  @Nullable
  @Override
  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, final ConfigurationContext context) {
    // Locations that are not PSI locations are rejected, and findTestElement returns null when
    // nothing test-related encloses the element.
    final PsiElement sourceElement = location instanceof PsiLocation ? findTestElement(location.getPsiElement()) : null;
    if (sourceElement == null) {
      return null;
    }

    final VirtualFile implFile;
    final String className;
    final String methodName;
    if (sourceElement instanceof OCFile) {
      implFile = ((OCFile)sourceElement).getVirtualFile();
      className = null;
      methodName = null;
    }
    else if (sourceElement instanceof OCClassDeclaration) {
      // The implementation decides both the file used for the target lookup and the class name
      // stored in the configuration.
      final OCClassDeclaration impl = getImplementation((OCClassDeclaration)sourceElement);
      implFile = impl.getContainingFile().getVirtualFile();
      className = impl.getName();
      methodName = null;
    }
    else if (sourceElement instanceof OCMethod) {
      final OCMethod method = (OCMethod)sourceElement;
      final OCClassDeclaration impl = getImplementation(method.getContainingClass());
      implFile = impl.getContainingFile().getVirtualFile();
      className = impl.getName();
      methodName = method.getName();
    }
    else {
      return null;
    }

    // Null when the implementation has no virtual file or belongs to no unit-test target, and then
    // no configuration is offered.
    final RunnerAndConfigurationSettings settings = implFile == null ? null : setupTestTarget(location.getProject(), context, implFile);
    if (settings == null) {
      return null;
    }

    final OCUnitRunConfiguration configuration = (OCUnitRunConfiguration)settings.getConfiguration();
    configuration.setTestClass(className);
    configuration.setTestMethod(methodName);
    // The name is taken only after class and method are set, so it reflects them.
    settings.setName(configuration.suggestedName());

    // Recorded only on success, so getSourceElement keeps the previous value after a failed
    // attempt.
    mySourceElement = sourceElement;
    return settings;
  }

  // falls back to the given declaration when no implementation can be located
  @NotNull
  private static OCClassDeclaration getImplementation(@NotNull OCClassDeclaration declaration) {
    OCClassSymbol clsSymbol = declaration.getSymbol();
    if (clsSymbol == null) return declaration;

    OCImplementationSymbol implSymbol = clsSymbol.getImplementation();
    if (implSymbol == null) return declaration;

    // The cast assumes the implementation symbol's definition is a class declaration.
    OCClassDeclaration impl = (OCClassDeclaration)implSymbol.locateDefinition();
    if (impl == null) return declaration;

    return impl;
  }

  @Nullable
  private static PsiElement findTestElement(@Nullable PsiElement element) {
    // Takes the element itself or its nearest ancestor that is a file, class or method. For a
    // file, the first top-level class the utility accepts as a test class is used. Inside a test
    // class, a test method is returned as is, while any other method falls back to its class, so
    // invoking on a helper method runs the whole class.
    element = PsiTreeUtil.getNonStrictParentOfType(element, OCFile.class, OCClassDeclaration.class, OCMethod.class);
    if (element instanceof OCFile) {
      OCClassDeclaration[] children = PsiTreeUtil.getChildrenOfType(element, OCClassDeclaration.class);
      if (children != null) {
        for (OCClassDeclaration child : children) {
          if (OCUnitUtil.isTestClass(child.getSymbol())) {
            return child;
          }
        }
      }
    }
    else if (element instanceof OCClassDeclaration) {
      if (OCUnitUtil.isTestClass(((OCClassDeclaration)element).getSymbol())) {
        return element;
      }
    }
    else if (element instanceof OCMethod) {
      final OCClassDeclaration cls = ((OCMethod)element).getContainingClass();
      if (OCUnitUtil.isTestClass(cls.getSymbol())) {
        return OCUnitUtil.isTestMethod(((OCMethod)element).getSymbol()) ? element : cls;
      }
    }
    return null;
  }

  @Nullable
  private RunnerAndConfigurationSettings setupTestTarget(@NotNull final Project project,
                                                         @Nullable ConfigurationContext context,
                                                         @NotNull final VirtualFile implFile) {
    final XcodeMetaData model = XcodeMetaData.getInstance(project);
    // Candidates are the native targets containing the file, narrowed to unit-test targets in
    // their original order.
    final List<PBXNativeTarget> allTargets = model.getTargetsForFile(implFile, PBXNativeTarget.class);
    final List<PBXNativeTarget> targets = OCUnitRunConfigurationType.getOCUnitTargets(allTargets);
    if (targets.isEmpty()) {
      return null;
    }

    final RunnerAndConfigurationSettings newSettings = cloneTemplateConfiguration(project, context);
    final OCUnitRunConfiguration newConfiguration = (OCUnitRunConfiguration)newSettings.getConfiguration();

    PBXNativeTarget target = null;
    XCBuildConfiguration configuration = null;

    // The selected run configuration supplies the preferred target and build configuration, but
    // only when it is an OCRunConfiguration.
    final RunnerAndConfigurationSettings reference = RunManager.getInstance(project).getSelectedConfiguration();
    if (reference != null) {
      final RunConfiguration refConfiguration = reference.getConfiguration();
      if (refConfiguration instanceof OCRunConfiguration) {
        target = ((OCRunConfiguration)refConfiguration).getTarget();
        configuration = ((OCRunConfiguration)refConfiguration).getConfiguration();
      }
    }

    // Runs only when a build configuration came from the selection but its target is not a
    // candidate. Candidates are tried in order, each by its build configuration with the same
    // name, and the first whose SDK platform is compatible with the selected one is taken.
    if (configuration != null && !targets.contains(target)) {
      // find a target+config with a platform compatible with the selected one
      AppleSdk selectedSdk = configuration.getBaseSdk();
      if (selectedSdk != null) {
        for (PBXNativeTarget nativeTarget : targets) {
          XCBuildConfiguration candidate = nativeTarget.findBuildConfiguration(configuration.getName());
          AppleSdk sdk = candidate == null ? null : candidate.getBaseSdk();
          if (sdk == null) continue;

          if (selectedSdk.getPlatform().isCompatiblePlatform(sdk.getPlatform())) {
            target = nativeTarget;
            configuration = candidate;
            break;
          }
        }
      }
    }

    // When no usable pair was found, the type's defaults are applied with the first candidate; the
    // list cannot be empty here because of the earlier check.
    if (!targets.contains(target) || configuration == null) {
      newConfiguration.getType().setupDefaults(project, newConfiguration, targets.get(0));
    }
    else {
      newConfiguration.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(target, configuration));
    }

    return newSettings;
  }
}
