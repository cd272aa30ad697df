/*
 * Hands the inspection framework the CSS inspection classes this module provides, as a fixed list.
 * Each call builds a new array of fifteen classes, covering property checks, value and unit
 * checks, selector and import references, unused symbols and colour conversions. The framework
 * instantiates these classes itself, so a new inspection appears only after its class is added to
 * this array.
 */
package com.intellij.psi.css;

import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.psi.css.inspections.CssConvertColorToHexInspection;
import com.intellij.psi.css.inspections.CssConvertColorToRgbInspection;
import com.intellij.psi.css.inspections.CssInvalidElementInspection;
import com.intellij.psi.css.inspections.CssInvalidHtmlTagReferenceInspection;
import com.intellij.psi.css.inspections.CssInvalidImportInspection;
import com.intellij.psi.css.inspections.CssNegativeValueInspection;
import com.intellij.psi.css.inspections.CssNoGenericFontNameInspection;
import com.intellij.psi.css.inspections.CssOptimizeSimilarPropertiesInspection;
import com.intellij.psi.css.inspections.CssOverwrittenPropertiesInspection;
import com.intellij.psi.css.inspections.CssRgbFunctionInspection;
import com.intellij.psi.css.inspections.CssShorthandPropertyValueInspection;
import com.intellij.psi.css.inspections.CssUnitlessNumberInspection;
import com.intellij.psi.css.inspections.CssUnknownPropertyInspection;
import com.intellij.psi.css.inspections.CssUnknownTargetInspection;
import com.intellij.psi.css.inspections.CssUnusedSymbolInspection;

public class CssInspectionsLoader implements InspectionToolProvider {

  public Class[] getInspectionClasses() {
    // The trailing comma after the last entry is legal in a Java array initializer, so new entries
    // can be appended without touching the previous line.
    return new Class[]{
      CssOverwrittenPropertiesInspection.class,
      CssNoGenericFontNameInspection.class,
      CssUnitlessNumberInspection.class,
      CssUnknownPropertyInspection.class,
      CssUnknownTargetInspection.class,
      CssInvalidHtmlTagReferenceInspection.class,
      CssNegativeValueInspection.class,
      CssInvalidElementInspection.class,
      CssRgbFunctionInspection.class,
      CssShorthandPropertyValueInspection.class,
      CssUnusedSymbolInspection.class,
      CssInvalidImportInspection.class,
      CssOptimizeSimilarPropertiesInspection.class,
      CssConvertColorToRgbInspection.class,
      CssConvertColorToHexInspection.class,
    };
  }
}
