/*
 * Annotator that puts a color preview in the gutter for CSS declarations, but only while the web
 * editor option for gutter color previews is on. For shorthand properties it gathers up to four
 * colors from expanded subproperties whose names contain "color". For other properties whose
 * canonical name contains "color" it parses the declaration's value. createGutterRenderer passes
 * the colors, a single color and an HTML tooltip to CssColorGutterRenderer, which edits the same
 * declaration through a color chooser.
 */
package com.intellij.psi.css.browse;

import com.intellij.application.options.editor.WebEditorOptions;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"AssignmentToCollectionOrArrayFieldFromParameter", "ReturnOfCollectionOrArrayField"})
public class CssColorAnnotator implements Annotator {
  @NonNls private static final String COLOR_DECLARATION = "color";

  @SuppressWarnings({"HardCodedStringLiteral"})
  private static String getToolTip(final CssDeclaration declaration) {
    StringBuffer sb = new StringBuffer("<html><body>");
    boolean ok = false;
    if (declaration.isShorthandProperty()) {
      sb.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");
      final String[] strings = declaration.expandShorthandProperty();
      for (String string : strings) {
        if (string.contains(COLOR_DECLARATION)) {
          sb.append("<tr><td valign=\"bottom\">").append(string).append(":</td><td style=\"background-color:");
          final PsiElement[] values = declaration.getShorthandPsiValue(string);
          final Color color = values != null && values.length > 0 ? CssUtil.getColor(values[0]) : null;
          if (color != null) {
            ok = true;
            final float[] hsb = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
            // Text color is chosen by HSB brightness: white (255,255,255) has brightness 1.0,
            // giving black text; navy (0,0,128) has about 0.50, giving white text.
            String textColor = hsb[2] > 0.7F ? "black" : "white";

            String hex = CssUtil.toHexColor(color);
            sb.append(hex);

            sb.append("; color:").append(textColor).
              append("; font-family: monospaced;\" valign=\"bottom\">").append(hex).
              append("</td></tr>");
          }
        }
      }
      sb.append("</table>");
    }
    else {
      sb.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");
      final String presentablePropertyName = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
      sb.append("<tr><td valign=\"bottom\">").append(presentablePropertyName).append(":</td><td style=\"background-color:");
      final Color color = CssUtil.getColor(declaration.getValue());
      if (color != null) {
        ok = true;
        final float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        String textColor = hsb[2] > 0.7F ? "black" : "white";

        String hex = CssUtil.toHexColor(color);
        sb.append(hex);

        sb.append("; color: ").append(textColor).
          append("; font-family: monospaced;\" valign=\"bottom\">").
          append(hex).append("</td></tr>");
        // The table is closed only when a color was found; otherwise ok stays false and the method
        // returns null below, so the open tag is discarded.
        sb.append("</table>");
      }
    }
    if (!ok) return null;
    sb.append("</body></html>");
    return sb.toString();
  }

  // Returns colorValue when given; otherwise null when a shorthand color array exists, else the
  // color parsed from the whole value. From createGutterRenderer, colorValue is always null, so
  // shorthands get null here and single properties get their parsed color.
  private static Color getColor(final Color colorValue, final Color[] colorValues, final CssDeclaration declaration) {

    if (colorValue != null) return colorValue;

    if (colorValues != null) return null;

    return CssUtil.getColor(declaration.getValue());
  }

  public void annotate(@NotNull final PsiElement psiElement, @NotNull final AnnotationHolder holder) {
    if (!(psiElement instanceof CssDeclaration)) return;

    final WebEditorOptions webEditorOptions = WebEditorOptions.getInstance();
    if (webEditorOptions !=null && webEditorOptions.isShowCssColorPreviewInGutter()) {
    final CssDeclaration declaration = (CssDeclaration)psiElement;
    // Lowercasing makes the "color" substring check below case-insensitive.
    final String name = CssDescriptorsUtil.getCannonicalPropertyName(declaration).toLowerCase();
    if (declaration.isShorthandProperty()) {
      final String[] names = declaration.expandShorthandProperty();
      // Shorthands that expand to more than four names are skipped, which keeps the index below
      // within the four-slot array.
      if (names.length > 4) return;

      final Color[] colours = new Color[4];
      boolean colorDefined = false;
      int i = 0;
      for (String shorthandName : names) {
        if (shorthandName.contains(COLOR_DECLARATION)) {
          // Lets a cancelled highlighting pass stop between subproperty lookups.
          ProgressManager.checkCanceled();
          final PsiElement[] values = declaration.getShorthandPsiValue(shorthandName);
          if (values != null && values.length > 0) {
            colours[i] = CssUtil.getColor(values[0]);
            if (colours[i] != null) colorDefined = true;
            // The index advances only when a value exists, so slots fill in order. A value that
            // parses to no color still takes a slot as null.
            i++;
          }
        }
      }

      if (colorDefined) {
        ProgressManager.checkCanceled();
        // An info annotation with no message adds no visible text and only carries the gutter
        // icon.
        final Annotation annotation = holder.createInfoAnnotation(declaration, null); // to draw line to the line marker
        annotation.setGutterIconRenderer(createGutterRenderer(declaration, colours));
      }
    } else if (name.contains(COLOR_DECLARATION)) {
      final CssTermList value = declaration.getValue();
      final Color color = CssUtil.getColor(value);
      if (color != null) {
        // Here the annotation is placed on the value, while the shorthand branch places it on the
        // whole declaration.
        final Annotation annotation = holder.createInfoAnnotation(value, null); // to draw line to the line marker
        annotation.setGutterIconRenderer(createGutterRenderer(declaration, null));
      }
    }
    }
  }

  // colours is null for single-value properties and the four-slot array for shorthands; getColor
  // chooses the single color accordingly.
  private static CssColorGutterRenderer createGutterRenderer(final CssDeclaration declaration, final Color[] colours) {
    return new CssColorGutterRenderer(colours, getColor(null, colours, declaration), getToolTip(declaration)) {
      protected CssDeclaration getCssDeclarationForColorChooser() {
        return declaration;
      }
    };
  }
}
