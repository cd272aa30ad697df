/*
 * Adds gutter color swatches to CSS declarations when the web editor's color-preview setting is
 * on. For shorthand properties, it reads the first PSI value of each expanded sub-property whose
 * name contains "color", keeping up to four colors in an array. For other declarations whose
 * canonical name contains "color", it reads the whole value. Each hit becomes an info annotation
 * carrying a CssColorGutterRenderer. That renderer gets the color array or the single color, an
 * HTML tooltip table, and the declaration used by the click action.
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

public class CssColorAnnotator implements Annotator {
  @NonNls
  private static final String COLOR_DECLARATION = "color";

  /**
   * Builds an HTML table with one row per color found. Shorthands get a row for each color
   * sub-property, and plain declarations get one row under their canonical name. The method
   * returns null when no color is found.
   */
  private static String getToolTip(final CssDeclaration element) {
    final StringBuffer buffer = new StringBuffer("<html><body>");
    boolean elementColorPresent = false;

    if (element.isShorthandProperty()) {
      buffer.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");

      final String[] shorthandProperties = element.expandShorthandProperty();
      for (final String shorthandProperty : shorthandProperties) {
        // This is a substring match, so names such as "border-top-color" qualify.
        if (shorthandProperty.contains(COLOR_DECLARATION)) {
          buffer.append("<tr><td valign=\"bottom\">").append(shorthandProperty).append(":</td><td style=\"background-color:");

          final PsiElement[] shorthandPsiValue = element.getShorthandPsiValue(shorthandProperty);
          final Color color = shorthandPsiValue != null && shorthandPsiValue.length > 0 ? CssUtil.getColor(shorthandPsiValue[0]) : null;

          if (color != null) {
            elementColorPresent = true;

            final float[] hsb = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
            final String foreground = (hsb[2] > 0.7f) ? "black" : "white";

            final String colorText = CssUtil.toHexColor(color);
            buffer.append(colorText);

            buffer.append("; color:").append(foreground).append(
              "; font-family: monospaced;\" valign=\"bottom\">").append(colorText).append("</td></tr>");
          }
        }
      }
      buffer.append("</table>");
    }
    else {
      buffer.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");
      final String presentablePropertyName = CssDescriptorsUtil.getCannonicalPropertyName(element);
      buffer.append("<tr><td valign=\"bottom\">").append(presentablePropertyName).append(":</td><td style=\"background-color:");

      final Color color = CssUtil.getColor(element.getValue());

      if (color != null) {
        elementColorPresent = true;

        final float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        final String foreground = (hsb[2] > 0.7f) ? "black" : "white";

        final String colorText = CssUtil.toHexColor(color);
        buffer.append(colorText);

        buffer.append("; color: ").append(foreground).append("; font-family: monospaced;\" valign=\"bottom\">").append(colorText).append("</td></tr>");
        buffer.append("</table>");
      }
    }

    if (!elementColorPresent) return null;

    buffer.append("</body></html>");

    return buffer.toString();
  }

  /**
   * An explicit color takes priority. When a color array is given, the method returns null so the
   * icon is drawn from the array. Otherwise it parses the declaration value. The shown caller
   * always passes null as the first argument.
   */
  private static Color getColor(Color declarationColor,
                                final Color[] colours,
                                CssDeclaration element) {
    if (declarationColor != null) {
      return declarationColor;
    }

    if (colours != null) return null;

    return CssUtil.getColor(element.getValue());
  }

  /**
   * Ignores any element that is not a CssDeclaration, and does nothing when the settings are
   * absent or the preview is off.
   */
  public void annotate(@NotNull final PsiElement element, @NotNull AnnotationHolder holder) {
    if (!(element instanceof CssDeclaration)) return;
    final WebEditorOptions editorSettings = WebEditorOptions.getInstance();

    if (editorSettings != null && editorSettings.isShowCssColorPreviewInGutter()) {
      final CssDeclaration propertyElement = (CssDeclaration)element;
      final String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(propertyElement).toLowerCase();

      if (propertyElement.isShorthandProperty()) {
        final String[] shorthandProperties = propertyElement.expandShorthandProperty();
        // Four slots, filled in the order the sub-properties are expanded.
        final Color[] colours = new Color[4];
        boolean colorDefined = false;
        int index = 0;

        for (final String shorthandProperty : shorthandProperties) {
          if (shorthandProperty.contains(COLOR_DECLARATION)) {
            // Throws if the highlighting pass has been cancelled.
            ProgressManager.checkCanceled();

            final PsiElement[] shorthandPsiValue = propertyElement.getShorthandPsiValue(shorthandProperty);

            if (shorthandPsiValue != null && shorthandPsiValue.length > 0) {
              // With a fifth color-bearing value, the whole declaration is left unannotated.
              if (index >= colours.length) return; // no more '4' here!
              // A slot stays null when its value is not a color. One non-null slot is enough to
              // annotate.
              colours[index] = CssUtil.getColor(shorthandPsiValue[0]);
              if (colours[index] != null) colorDefined = true;
              ++index;
            }
          }
        }

        if (colorDefined) {
          ProgressManager.checkCanceled();

          // Shorthands are annotated on the whole declaration, and plain color properties on their
          // value.
          final Annotation annotation = holder.createInfoAnnotation(propertyElement, null);

          annotation.setGutterIconRenderer(
            createGutterRenderer(propertyElement, colours)
          );
        }
      }
      else if (propertyName.contains("color")) {
        final CssTermList valueElement = propertyElement.getValue();
        final Color color = CssUtil.getColor(valueElement);

        if (color != null) {
          final Annotation annotation = holder.createInfoAnnotation(valueElement, null);
          annotation.setGutterIconRenderer(
            createGutterRenderer(propertyElement, null)
          );
        }
      }
    }
  }

  /**
   * Passes the colors array (null for plain properties), the single icon color from getColor and
   * the tooltip. For shorthands the icon color is null because the array is non-null. The
   * anonymous subclass ties the click action to this declaration.
   */
  private static CssColorGutterRenderer createGutterRenderer(final CssDeclaration propertyElement, final Color[] colours) {
    return new CssColorGutterRenderer(
      colours,
      getColor(null, colours, propertyElement),
      getToolTip(propertyElement)
    ) {
      protected CssDeclaration getCssDeclarationForColorChooser() {
        return propertyElement;
      }
    };
  }
}
