package com.jetbrains.objc.refactoring;

import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;

/**
 * Names written into code moved or generated at another place.
 */
public class OCChangeContextUtil {
  /**
   * Only static helpers; not to be instantiated.
   */
  private OCChangeContextUtil() {
  }

  /**
   * Writes at the reference the shortest name that reaches the symbol from there: its plain name in
   * C and Objective-C, which have no qualifiers; in C++ its name with the qualifiers of the
   * namespaces and classes it is declared in.
   */
  public static void setShortestPossibleName(@NotNull OCQualifiedName name, @NotNull OCReferenceElement reference, @NotNull OCSymbol symbol) {
    // A C++ file takes the qualified name's full text; other files take the last name alone, which
    // may be null.
    String text = reference.getContainingOCFile().isCpp() ? name.toString() : name.getName();
    // Returns with no edit when there is no name or the text already matches.
    if (text == null || text.equals(reference.getText())) return;
    OCExpression expression = OCElementFactory.expressionFromText(text, reference);
    // If the text does not parse as a reference expression with a reference element, the reference
    // is left unchanged and nothing reports it.
    if (expression instanceof OCReferenceExpression && ((OCReferenceExpression)expression).getReferenceElement() != null) {
      OCChangeUtil.replaceHandlingMacros(reference, ((OCReferenceExpression)expression).getReferenceElement());
    }
  }
}
