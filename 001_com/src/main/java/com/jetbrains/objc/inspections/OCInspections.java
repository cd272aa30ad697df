/*
 * Collects the Objective-C inspection classes as nested types. The AnnotatorInspection subclasses
 * are empty: each one is told apart only by its class, and so by the short name that
 * OCInspection.getShortName derives from the simple class name. AlwaysNullVariable is the one
 * class here whose visitor does work: it hands each callable to the data-flow analyzer, which
 * reports through the holder. Adding a problem kind reported by the annotator means adding one
 * empty subclass whose name gives the wanted short name.
 */
package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.objc.dfa.OCDataFlowAnalyzer;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The inspections of the Objective-C checks, one class a kind of problem; the provider registers
 * each public one. Most of them name the problems the error annotator reports (it attaches the
 * class to each annotation, and the short name lets a user turn the kind off); AlwaysNullVariable
 * runs the data-flow analysis itself.
 */
public class OCInspections {
  /** An inspection whose problems the error annotator reports: it visits nothing itself. */
  public abstract static class AnnotatorInspection extends OCInspection {
    /**
     * Subclasses inherit this visitor, so none of the empty classes below needs any code of its
     * own.
     */
    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
      // The anonymous visitor overrides no method.
      return new PsiElementVisitor() {
      };
    }
  }

  /** Reads of an object variable that is nil on every path reaching them. */
  public static class AlwaysNullVariable extends OCInspection {
    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
      // Visits callables only; any other element gets the visitor's default handling.
      return new OCVisitor() {
        @Override
        public void visitCallable(OCCallable callable) {
          // Each visited callable gets a new analyzer, so no state carries from one callable to
          // the next. The holder is passed in so the analyzer registers its problems directly;
          // this visitor registers none itself.
          OCDataFlowAnalyzer analyzer = new OCDataFlowAnalyzer(callable, null, holder);
          analyzer.buildControlFlowGraph();
          // The analysis runs after the control-flow graph is built, in that order.
          analyzer.analyze();
        }
      };
    }
  }

  /**
   * The short name stays "ARCIssues": the name has no "OC" prefix and no "Inspection" suffix to
   * strip.
   */
  public static class ARCIssues extends AnnotatorInspection {
  }

  public static class ArrayIssues extends AnnotatorInspection {
  }

  public static class AssociatedTypeMismatch extends AnnotatorInspection {
  }

  public static class BridgeCastIssues extends AnnotatorInspection {
  }

  public static class CallDealloc extends AnnotatorInspection {
  }

  public static class CannotResolve extends AnnotatorInspection {
  }

  public static class ConditionalExpressionMismatch extends AnnotatorInspection {
  }

  public static class ConstExpressionRequired extends AnnotatorInspection {
  }

  public static class ConstructionIsNotAllowed extends AnnotatorInspection {
  }

  public static class DuplicateAttribute extends AnnotatorInspection {
  }

  public static class DuplicateDeclarations extends AnnotatorInspection {
  }

  public static class DuplicateSwitchCase extends AnnotatorInspection {
  }

  public static class EqualityInConditionalOperator extends AnnotatorInspection {
  }

  public static class EqualityInConditionalOperatorWithSelf extends AnnotatorInspection {
  }

  public static class FormatSpecifiers extends AnnotatorInspection {
  }

  /**
   * Unlike its siblings, this name ends in "Inspection", so its short name becomes
   * "FunctionImplicitDeclaration".
   */
  public static class FunctionImplicitDeclarationInspection extends AnnotatorInspection {
  }

  public static class HidesClassScope extends AnnotatorInspection {
  }

  public static class HidesUpperScope extends AnnotatorInspection {
  }

  public static class IncompatibleInitializers extends AnnotatorInspection {
  }

  public static class IncompatiblePointers extends AnnotatorInspection {
  }

  public static class InitializerIssues extends AnnotatorInspection {
  }

  public static class IntegerTypeRequired extends AnnotatorInspection {
  }

  public static class LastArgumentMustBeNull extends AnnotatorInspection {
  }

  public static class MemberVisibility extends AnnotatorInspection {
  }

  public static class MissingSwitchCase extends AnnotatorInspection {
  }

  public static class NoAttributeForProperty extends AnnotatorInspection {
  }

  public static class NoClassDefinition extends AnnotatorInspection {
  }

  public static class NotAssignable extends AnnotatorInspection {
  }

  public static class NotImplementedMethods extends AnnotatorInspection {
  }

  public static class NotInHierarchyMessage extends AnnotatorInspection {
  }

  public static class NotVisibleClass extends AnnotatorInspection {
  }

  public static class OutsideOfMethod extends AnnotatorInspection {
  }

  public static class OverriddenAttributeMismatch extends AnnotatorInspection {
  }

  public static class OverriddenTypeMismatch extends AnnotatorInspection {
  }

  public static class ParameterCountMismatch extends AnnotatorInspection {
  }

  public static class PointerTypeRequired extends AnnotatorInspection {
  }

  public static class RedundantCast extends AnnotatorInspection {
  }

  public static class ReleasingOfAssignProperties extends AnnotatorInspection {
  }

  public static class ScalarTypeRequired extends AnnotatorInspection {
  }

  public static class SetterForReadonlyProperty extends AnnotatorInspection {
  }

  public static class StaticnessMismatch extends AnnotatorInspection {
  }

  public static class UnresolvedCollectionMessage extends AnnotatorInspection {
  }

  public static class UnresolvedMessage extends AnnotatorInspection {
  }

  public static class UnusedExpressionResult extends AnnotatorInspection {
  }

  public static class UnusedImportStatement extends AnnotatorInspection {
  }

  /**
   * The last annotator kind; like the others, it only gives the annotator a class and a short name
   * to attach.
   */
  public static class UnusedValue extends AnnotatorInspection {
  }
}
