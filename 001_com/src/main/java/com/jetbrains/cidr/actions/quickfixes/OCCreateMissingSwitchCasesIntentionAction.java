/*
 * Quick fix that fills in a switch block. The constructor used picks the mode: one adds the named
 * enumerators that have no case label, the other adds only a default label. invoke appends
 * statements at the end of the block in that mode.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.refactoring.OCChangeContextUtil;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCCreateMissingSwitchCasesIntentionAction extends OCPsiElementQuickFix<OCBlockStatement> {
  /**
   * Set only by the first constructor and read only when myDefaultIsMissing is false.
   */
  private List<OCDeclaratorSymbol> myMissingCases;
  private boolean myDefaultIsMissing;

  public OCCreateMissingSwitchCasesIntentionAction(final OCBlockStatement switchBlock, final List<OCDeclaratorSymbol> missingCases) {
    super(switchBlock);
    myMissingCases = missingCases;
  }

  public OCCreateMissingSwitchCasesIntentionAction(final OCBlockStatement switchBlock) {
    super(switchBlock);
    myDefaultIsMissing = true;
  }

  protected String getTextInternal() {
    return myDefaultIsMissing ? "Create the missing default case" : "Create the missing switch cases";
  }

  @NotNull
  public String getFamilyName() {
    return getTextInternal();
  }

  protected void invoke(final PsiFile file, @NotNull final OCBlockStatement switchBlock) {
    if (myDefaultIsMissing) {
      // The default label is followed by a break so the new branch does not fall through.
      OCChangeUtil.add(switchBlock, OCElementFactory.statementFromText("default:", file));
      OCChangeUtil.add(switchBlock, OCElementFactory.statementFromText("break;", file));
    }
    else {
      for (OCDeclaratorSymbol missingCase : myMissingCases) {
        // Each missing enumerator gets its own label and break pair, appended in list order after
        // the existing statements.
        final OCCaseStatement statement = (OCCaseStatement)OCChangeUtil.add(switchBlock, OCElementFactory.statementFromText("case " + missingCase.getName() + ":", file));
        final OCReferenceExpression expression = (OCReferenceExpression) statement.getExpression();

        if (expression != null) {
          final OCReferenceElement ref = expression.getReferenceElement();
          if (ref != null) {
            // Rewrites the label's name to the shortest form that still resolves to the enumerator
            // from this position, so labels are not over-qualified.
            OCChangeContextUtil.setShortestPossibleName(missingCase.getResolvedQualifiedName(), ref, missingCase);
          }
        }
        OCChangeUtil.add(switchBlock, OCElementFactory.statementFromText("break;", file));
      }
    }

  }
}
