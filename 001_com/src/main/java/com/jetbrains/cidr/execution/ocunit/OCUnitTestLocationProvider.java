/*
 * Resolves test location strings under the "objc" protocol into PSI locations for Objective-C test
 * classes and methods. A string of the form "-[Class method]" is split by METHOD_PATTERN, and
 * OCUnitUtil looks it up as the test methods of that class with that name. Any other string is
 * treated as a bare class name, and that class's implementation and interface are collected. Each
 * collected symbol becomes a PsiLocation when its definition can be located.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.testIntegration.TestLocationProvider;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class OCUnitTestLocationProvider implements TestLocationProvider {

  /**
   * Matches instance-method strings only: "-[MyTests testAdd]" gives the groups "MyTests" and
   * "testAdd", while a "+[...]" string falls through to the class-name branch.
   */
  private static final Pattern METHOD_PATTERN = Pattern.compile("-\\[(\\w+) (\\w+)\\]");

  @Override
  @NotNull
  public List<Location> getLocation(@NotNull final String protocolId, @NotNull final String locationData, final Project project) {
    // Other protocols yield no locations.
    if (!"objc".equals(protocolId)) {
      return Collections.emptyList();
    }

    List<OCSymbol> symbols = new SmartList<OCSymbol>();
    Matcher matcher = METHOD_PATTERN.matcher(locationData);
    if (matcher.matches()) {
      String className = matcher.group(1);
      String methodName = matcher.group(2);
      OCClassSymbol classSymbol = OCUnitUtil.findClassSymbol(project, className);
      // collectTestMethods returns an empty list for a null class, so an unknown class name adds
      // nothing here.
      symbols.addAll(OCUnitUtil.collectTestMethods(classSymbol, methodName));
    }
    else {
      OCClassSymbol classSymbol = OCUnitUtil.findClassSymbol(project, locationData);
      if (classSymbol != null) {
        ContainerUtil.addIfNotNull(symbols, classSymbol.getImplementation());
        ContainerUtil.addIfNotNull(symbols, classSymbol.getInterface());
      }
    }

    final List<Location> result = new SmartList<Location>();
    for (OCSymbol each : symbols) {

      final PsiElement psiElement = each.locateDefinition();
      // Symbols whose definition cannot be located are skipped, so the result may be shorter than
      // the symbol list.
      if (psiElement == null) {
        continue;
      }

      result.add(new PsiLocation(project, psiElement));
    }
    return result;
  }
}
