/*
 * Checks each simple selector in a selector against a fixed list of HTML element names. A type
 * selector whose name is not in the list is reported as an unknown symbol. The list holds current
 * elements followed by older ones such as center and font, so those still pass.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSimpleSelector;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a type selector that names no HTML element.
 */
public class CssInvalidHtmlTagReferenceInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Invalid HTML tag reference";
  }

  @NotNull
  public String getShortName() {
    return "CssInvalidHtmlTagReference";
  }

  /**
   * Split on single spaces into a list; the last group of names holds older elements, which are
   * accepted as well.
   */
  private static final List<String> HTML_TAGS = Arrays.asList((
    "a abbr address area article aside audio b base bdi bdo blockquote body br button canvas caption cite code col colgroup " +
    "data datalist dd del details dfn dialog div dl dt em embed fieldset figcaption figure footer form h1 h2 h3 h4 h5 h6 head " +
    "header hr html i iframe img input ins kbd label legend li link main map mark menu meta meter nav noscript object ol " +
    "optgroup option output p param picture pre progress q rp rt ruby s samp script section select small source span strong " +
    "style sub summary sup table tbody td template textarea tfoot th thead time title tr track u ul var video wbr " +
    "acronym applet basefont big center dir font frame frameset strike tt").split(" "));

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssSelector(CssSelector selector) {
        for (CssSimpleSelector simpleSelector : selector.getSimpleSelectors()) {
          String name = simpleSelector.getElementName();
          // Selectors with no element name, the universal selector and namespaced ones such as
          // svg|rect are not checked.
          if (name == null || simpleSelector.isUniversalSelector() || simpleSelector.getNamespaceName() != null) continue;
          // Names are lower-cased before the lookup, so DIV passes, while Foo is reported as
          // "Unknown HTML tag Foo", with the name as written.
          if (!HTML_TAGS.contains(name.toLowerCase())) {
            holder.registerProblem(simpleSelector, "Unknown HTML tag " + name, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
          }
        }
      }
    };
  }
}
