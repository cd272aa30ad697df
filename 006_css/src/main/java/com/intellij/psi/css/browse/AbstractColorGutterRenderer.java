/*
 * Draws an 8-pixel color swatch in the gutter for a PSI element and shows its color as a hex
 * tooltip. Clicking the swatch opens a color chooser, and the chosen color goes to the subclass's
 * changeColor. The static getColor overloads turn element text into a Color: "#rgb" and "#rrggbb"
 * are read directly, and other words are looked up as lowercase color names. toHexColor turns a
 * Color back into six hex digits. Equality and hashing use the element and the stored color.
 */
package com.intellij.psi.css.browse;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.ui.ColorChooser;
import com.intellij.util.ui.ColorIcon;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractColorGutterRenderer extends GutterIconRenderer {
  /**
   * Shown when no color is stored.
   */
  private static final Icon EMPTY_ICON = EmptyIcon.ICON_8;
  protected PsiElement myElement;
  protected Color myColor;

  public AbstractColorGutterRenderer(@NotNull final PsiElement element, Color color) {
    myElement = element;
    myColor = color;
  }

  /**
   * Returns null for invalid elements, whitespace and comments. Otherwise it parses the element's
   * text.
   */
  @Nullable
  public static Color getColor(final PsiElement element) {
    if (!element.isValid() ||
        (element instanceof PsiWhiteSpace) ||
        (element instanceof PsiComment)) {
      return null;
    }
    return getColor(element.getText());
  }

  /**
   * Offers an action only when a color is stored. The action stops at each failure in turn: no
   * editor, a cancelled dialog (null), or a file that cannot be written. Otherwise it passes the
   * hex digits, with no '#', to changeColor.
   */
  public AnAction getClickAction() {
    if (myColor != null) {
      return new AnAction() {
        public void actionPerformed(AnActionEvent e) {
          final DataContext dataContext = e.getDataContext();
          final Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
          if (editor == null) return;
          final Color newColor = ColorChooser.chooseColor(editor.getComponent(), "Choose color", myColor, true);
          if (newColor == null) return;
          final Project project = editor.getProject();
          final PsiFile psiFile = myElement.getContainingFile();
          if (!CodeInsightUtilBase.prepareFileForWrite(psiFile)) return;

          final String newColorText = toHexColor(newColor);

          changeColor(newColor, project, newColorText);
        }
      };
    }
    return null;
  }

  public abstract void changeColor(final Color newColor, final Project project, String newColorText);

  /**
   * Parses the element's current text instead of using myColor, and returns null when that text is
   * not a color.
   */
  public String getTooltipText() {
    final Color color = getColor(myElement);
    if (color == null)
      return null;

    final StringBuilder buffer = new StringBuilder("<html><body>");

    buffer.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");
    {
      buffer.append("<tr><td valign=\"bottom\">color:</td><td style=\"background-color:");

      final float[] hsb = new float[3];
      Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
      // Text is black when brightness is above 0.7 and white otherwise, so it stays readable on
      // the swatch background.
      final String foreground = (hsb[2] > 0.7f) ? "black" : "white";

      final String colorText = toHexColor(color);
      buffer.append('#').append(colorText);

      buffer.append("; color:").append(foreground).append("; font-family: monospaced;\" valign=\"bottom\">#").append(colorText).append("</td></tr>");
    }
    buffer.append("</table>");

    buffer.append("</body></html>");

    return buffer.toString();
  }

  @NotNull
  public Icon getIcon() {
    Icon icon = EMPTY_ICON;
    if (myColor != null) {
      icon = new ColorIcon(8, myColor);
    }

    assert icon != null;
    return icon;
  }

  /**
   * Returns null for blank text and unknown names. "#abc" becomes "aabbcc" through the doubling
   * below and is decoded as "0xaabbcc". Malformed hex, including a bare "#", hits
   * NumberFormatException and gives null.
   */
  public static Color getColor(String text) {
    if (StringUtil.isEmptyOrSpaces(text)) return null;

    final String s = (text.charAt(0) == '#') ? text : ColorSampleLookupValue.getHexCodeForColorName(text.toLowerCase());

    if (s != null) {
      String hex = s.substring(1);

      if (hex.length() == 3) {
        StringBuilder buf = new StringBuilder(6);
        buf.append(hex.charAt(0)).append(hex.charAt(0));
        buf.append(hex.charAt(1)).append(hex.charAt(1));
        buf.append(hex.charAt(2)).append(hex.charAt(2));

        hex = buf.toString();
      }

      try {
        return Color.decode("0x" + hex);
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Each channel becomes two lowercase hex digits, zero-padded. For example, Color(10,255,0) gives
   * "0aff00", with no '#' and no alpha.
   */
  public static String toHexColor(@NotNull final Color color) {
    StringBuffer result = new StringBuffer();

    for(int i = 0; i < 3; i++) {
      final String integer = Integer.toHexString(
        (i == 0) ? color.getRed() :
        ((i == 1) ? color.getGreen()
         : color.getBlue())
      );

      if (integer.length() < 2) result.append('0');
      result.append(integer);
    }

    return result.toString();
  }

  /**
   * Two renderers are equal only when they have the same class, the same color and the same
   * element.
   */
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final AbstractColorGutterRenderer that = (AbstractColorGutterRenderer)o;

    if (myColor != null ? !myColor.equals(that.myColor) : that.myColor != null) return false;
    if (myElement != null ? !myElement.equals(that.myElement) : that.myElement != null) return false;

    return true;
  }

  /**
   * Combines the same two fields as equals, so equal renderers hash alike.
   */
  public int hashCode() {
    int result;
    result = (myElement != null ? myElement.hashCode() : 0);
    result = 31 * result + (myColor != null ? myColor.hashCode() : 0);
    return result;
  }
}
