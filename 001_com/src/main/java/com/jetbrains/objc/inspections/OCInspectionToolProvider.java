/*
 * Builds the list of inspection classes for the platform. It takes every public, non-abstract
 * nested class declared in OCInspections, then appends the standalone inspections, which also take
 * in the unused-code group.
 */
package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.InspectionToolProvider;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OCInspectionToolProvider implements InspectionToolProvider {
  @Override
  public Class[] getInspectionClasses() {
    List<Class> result = new ArrayList<Class>();
    for (Class<?> clazz : OCInspections.class.getDeclaredClasses()) {
      // Abstract bases and non-public nested classes are skipped, so only public concrete classes
      // are registered.
      if (Modifier.isPublic(clazz.getModifiers()) && !Modifier.isAbstract(clazz.getModifiers())) {
        result.add(clazz);
      }
    }
    // Standalone classes follow the nested ones, and duplicates are not removed.
    result.addAll(Arrays.asList(getStandaloneInspectionClasses()));
    return result.toArray(new Class[result.size()]);
  }

  /**
   * Seven unused-code inspection classes, shared with getStandaloneInspectionClasses.
   */
  public static List<? extends Class> getUnusedInspectionClasses() {
    return Arrays.asList(OCGlobalUnusedInspection.class,
                         OCUnusedMethodInspection.class,
                         OCUnusedClassInspection.class,
                         OCUnusedGlobalDeclarationInspection.class,
                         OCUnusedInstanceVariableInspection.class,
                         OCUnusedPropertyInspection.class,
                         OCUnusedMacroInspection.class);
  }

  public static Class[] getStandaloneInspectionClasses() {
    List<Class> result = new ArrayList<Class>();
    result.addAll(Arrays.asList(OCNotReleasedIvarInspection.class,
                                OCLoopDoesntUseConditionVariableInspection.class,
                                OCNotLocalizedStringInspection.class));
    // The unused group comes after the three other classes, so the result holds ten classes.
    result.addAll(getUnusedInspectionClasses());
    return result.toArray(new Class[result.size()]);
  }
}
