/*
 * Draws a precomputed color swatch and tooltip in the gutter and lets the user change the color
 * from it. The icon is a cached swatch for a single color, a multi-color icon when only the array
 * is set, or an empty icon. A click finds the one PSI value holding the color and opens a chooser
 * seeded with that value. It then writes the new color in the same notation: hsl/hsla or rgb/rgba
 * functions stay functions, and other values become hex, or rgb when the color is translucent. The
 * new text is parsed into a throwaway stylesheet, and the old value is replaced inside a write
 * command.
 */
package com.intellij.psi.css.browse;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.ui.ColorChooser;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.xml.util.ColorIconCache;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CssColorGutterRenderer extends GutterIconRenderer {
  private final Color[] myColorValues;
  private final String myTooltip;
  private final Color myColor;

  public CssColorGutterRenderer(final Color[] colorValues, final Color color, final String toolTip) {
    myColorValues = colorValues;
    myTooltip = toolTip;
    myColor = color;
  }

  /**
   * Called each time getClickAction runs, to find the value to edit.
   */
  protected abstract CssDeclaration getCssDeclarationForColorChooser();

  public AnAction getClickAction() {
    // Offers no action when there is no single color value or it is no longer valid.
    final PsiElement element = getSingleColorValue(getCssDeclarationForColorChooser());

    if (element != null && element.isValid()) {
      return new AnAction() {
        public void actionPerformed(final AnActionEvent e) {
          final DataContext dataContext = e.getDataContext();
          final Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
          if (editor == null) return;

          final Color newColor = ColorChooser.chooseColor(editor.getComponent(), CssBundle.message("css.choose.color.dialog.title"), CssUtil.getColor(element), true);
          if (newColor == null) return;
          // Takes the file from the action's data context, not from the element.
          final PsiFile psiFile = (PsiFile)e.getData(LangDataKeys.PSI_FILE);
          if (psiFile == null) return;
          final Project project = psiFile.getProject();
          if (!CodeInsightUtilBase.prepareFileForWrite(psiFile)) return;

          final CssTerm colorTerm = CssUtil.getColorTerm(element);
          assert colorTerm != null : element.getText();
          final PsiElement firstChild = colorTerm.getFirstChild();
          assert firstChild != null;

          String colorCode = null;
          // The function name picks the output notation. Any other function name leaves colorCode
          // null, so nothing is replaced.
          if (firstChild.getNode() instanceof CssFunction) {
            final CssFunction cssFunction = (CssFunction)firstChild.getNode();
            final String functionName = cssFunction.getFunctionName();

            if ("hsl".equals(functionName) || "hsla".equals(functionName)) {
              colorCode = CssUtil.toHslColor(newColor);
            } else if ("rgb".equals(functionName) || "rgba".equals(functionName)) {
              colorCode = CssUtil.toRgbColor(newColor);
            }

          } else {
             // For non-function values, alpha below 255 gives rgb notation and an opaque color
             // gives hex.
             if (newColor.getAlpha() < 255) colorCode = CssUtil.toRgbColor(newColor);
             else colorCode = CssUtil.toHexColor(newColor);
          }

          if (colorCode != null) {
            // Parses ".dummy { color: <code>;" to get a real PSI value. Its first ruleset's first
            // declaration supplies the replacement.
            final CssFile cssFile = (CssFile)PsiFileFactory.getInstance(project).
              createFileFromText("dummy.css", ".dummy { color: " + colorCode + ";");
            final CssDeclaration cssDeclaration = cssFile.getStylesheet().getRulesets()[0].getBlock().getDeclarations()[0];

            // Checks validity again, because the PSI may have changed while the chooser dialog was
            // open.
            if (element.isValid()) {
              new WriteCommandAction(project) {
                protected void run(final Result result) throws Throwable {
                  // A whole term list is replaced by the parsed value. A single term is replaced
                  // by the first child of the parsed value.
                  if (element instanceof CssTermList) {
                    element.replace(cssDeclaration.getValue());
                  } else if (element instanceof CssTerm) {
                    element.replace(cssDeclaration.getValue().getChildren()[0]);
                  }
                }
              }.execute();
            }
          }
        }
      };
    }
    return null;
  }

  @Nullable
  private static PsiElement getSingleColorValue(@NotNull final CssDeclaration decl) {
    if (!decl.isValid()) return null;

    if (decl.isShorthandProperty()) {
      final String[] shorthandProperties = decl.expandShorthandProperty();
      PsiElement result = null;

      for (final String shorthandProperty : shorthandProperties) {
        if (shorthandProperty.contains("color")) {
          final PsiElement[] shorthandPsiValue = decl.getShorthandPsiValue(shorthandProperty);

          if (shorthandPsiValue != null && shorthandPsiValue.length > 0) {
            if (result == null) result = shorthandPsiValue[0];
            else if (result != shorthandPsiValue[0]) {
              return result = null;
            }
          }
        }
      }
      return result;
    }

    return decl.getValue();
  }

  public String getTooltipText() {
    return myTooltip;
  }

  @Nullable
  private Color getColor() {
    return myColor;
  }

  /**
   * Priority: the single color, then the color array, then the empty icon.
   */
  @NotNull
  public Icon getIcon() {
    Icon icon = EmptyIcon.ICON_8;
    final Color color = getColor();
    if (color != null) {
      icon = ColorIconCache.getIconCache().getIcon(color, 8);
    } else {
      if (myColorValues != null) {
        icon = new ColorIconCache.ColorIcon(8, myColorValues);
      }
    }

    assert icon != null;
    return icon;
  }

  /**
   * Compares the single color, the array contents element by element, and the tooltip text.
   */
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final CssColorGutterRenderer that = (CssColorGutterRenderer)o;

    return Comparing.equal(getColor(), that.getColor()) &&
           Arrays.equals(myColorValues, that.myColorValues) &&
           Comparing.strEqual(getTooltipText(), that.getTooltipText())
         ;
  }

  /**
   * Leaves out the tooltip, which keeps it consistent with equals, since equal renderers share
   * color and array.
   */
  public int hashCode() {
    final Color color = getColor();
    int result;
    result = (color != null ? color.hashCode() : 0);
    result = 31 * result + (myColorValues != null ? Arrays.hashCode(myColorValues) : 0);
    return result;
  }
}
