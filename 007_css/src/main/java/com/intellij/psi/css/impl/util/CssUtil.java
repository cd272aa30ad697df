/*
 * Static helpers on the CSS tree: finding the declaration, @font-face or @media around an element
 * by walking up its parents, and converting colors. getColor finds a color term with getColorTerm,
 * then reads it as hex or a color name through parseHex, or as an rgb or hsl function through
 * channel, percent and hue; toHexColor, toRgbColor and toHslColor turn a Color back into CSS text.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers on CSS trees: the declaration around an element, and colors as CSS writes them.
 */
public class CssUtil {
  private CssUtil() {
  }

  @Nullable
  public static CssDeclaration getDeclaration(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, CssDeclaration.class, false);
  }

  /** True for the property name of a declaration. */
  public static boolean isCssDeclaration(@Nullable PsiElement element) {
    // The element counts as the name when it is inside a declaration but outside its term list,
    // and starts within the first getPropertyName().length() characters from the declaration's
    // start, or when the declaration has no value yet.
    CssDeclaration declaration = getDeclaration(element);
    return declaration != null && PsiTreeUtil.getParentOfType(element, CssTermList.class, false) == null &&
           (element.getTextRange().getStartOffset() < declaration.getTextRange().getStartOffset() + declaration.getPropertyName().length() ||
            declaration.getValue() == null);
  }

  public static boolean isInSelector(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, CssSelectorList.class, false) != null;
  }

  public static boolean isInsideFontFace(PsiElement element) {
    for (PsiElement parent = element; parent != null; parent = parent.getParent()) {
      if (parent.getNode() != null && parent.getNode().getElementType() == CssElementTypes.CSS_FONTFACE) return true;
    }
    return false;
  }

  /** The medium list of the @media block around the element, or null. */
  @Nullable
  public static CssMediumList getMediumList(PsiElement element) {
    // The nearest @media ancestor wins; if it has no medium list, null comes back without looking
    // higher.
    for (PsiElement parent = element; parent != null; parent = parent.getParent()) {
      if (parent.getNode() != null && parent.getNode().getElementType() == CssElementTypes.CSS_MEDIA) {
        return PsiTreeUtil.getChildOfType(parent, CssMediumList.class);
      }
    }
    return null;
  }

  /** The element itself when it is a color term, else its first color term. */
  @Nullable
  public static CssTerm getColorTerm(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof CssTerm && ((CssTerm)element).getTermType() == CssTermTypes.COLOR) return (CssTerm)element;
    // A term that is not a color ends that branch unvisited, so a color nested inside another term
    // is not found.
    if (element instanceof CssTerm) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      CssTerm term = getColorTerm(child);
      if (term != null) return term;
    }
    return null;
  }

  /** The color of a term, a term list or a declaration: #rgb, #rrggbb, a color name, rgb(a) or hsl(a). */
  @Nullable
  public static Color getColor(@Nullable PsiElement element) {
    CssTerm term = getColorTerm(element);
    if (term == null) return null;
    String text = term.getText().trim().toLowerCase();
    String hex = text.startsWith("#") ? text : ColorSampleLookupValue.getHexCodeForColorName(text);
    // Drops the leading '#'; a malformed hex returns null here without trying the function forms.
    if (hex != null) return parseHex(hex.substring(1));
    PsiElement first = term.getFirstChild();
    if (!(first instanceof CssFunction) || ((CssFunction)first).getTermList() == null) return null;
    CssTerm[] args = ((CssFunction)first).getTermList().getTerms();
    if (args.length < 3) return null;
    // Catching IllegalArgumentException also covers NumberFormatException and the Color range
    // checks: an alpha of 1.5 gives 383, outside 0..255, so the result is null.
    try {
      float alpha = args.length > 3 ? Float.parseFloat(args[3].getText().trim()) : 1f;
      String name = ((CssFunction)first).getName().toLowerCase();
      // Any function whose name does not start with "rgb" is read as hsl.
      if (name.startsWith("rgb")) {
        return new Color(channel(args[0].getText()), channel(args[1].getText()), channel(args[2].getText()), Math.round(alpha * 255));
      }
      Color rgb = Color.getHSBColor(0, 0, 0);
      // HSL to RGB: for hsl(120, 100%, 50%), h is 1/3, q is 1 and p is 0; green samples hue at 1/3
      // and gets q=1, blue at 0 gets p=0, and red comes out about 0, so the result is pure green.
      float h = Float.parseFloat(args[0].getText().trim()) / 360f;
      float s = percent(args[1].getText());
      float l = percent(args[2].getText());
      float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
      float p = 2 * l - q;
      rgb = new Color(hue(p, q, h + 1f / 3), hue(p, q, h), hue(p, q, h - 1f / 3), alpha);
      return rgb;
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static Color parseHex(String hex) {
    // The short form doubles each digit, so "abc" becomes "aabbcc"; any length other than 3 or 6
    // gives null.
    if (hex.length() == 3) hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
    if (hex.length() != 6) return null;
    try {
      return new Color(Integer.parseInt(hex, 16));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private static int channel(String text) {
    text = text.trim();
    // "50%" scales to 127.5 and rounds to 128; plain values must be integers, so "12.5" makes the
    // whole color null, and "300" is clamped to 255.
    int value = text.endsWith("%") ? Math.round(Float.parseFloat(text.substring(0, text.length() - 1)) * 2.55f) : Integer.parseInt(text);
    return Math.max(0, Math.min(255, value));
  }

  private static float percent(String text) {
    text = text.trim();
    return Float.parseFloat(text.endsWith("%") ? text.substring(0, text.length() - 1) : text) / 100f;
  }

  private static float hue(float p, float q, float t) {
    if (t < 0) t += 1;
    if (t > 1) t -= 1;
    float value = t < 1f / 6 ? p + (q - p) * 6 * t : t < 0.5f ? q : t < 2f / 3 ? p + (q - p) * (2f / 3 - t) * 6 : p;
    return Math.max(0f, Math.min(1f, value));
  }

  public static String toHexColor(Color color) {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  public static String toRgbColor(Color color) {
    if (color.getAlpha() < 255) {
      // Alpha 128 becomes 128/2.55, which rounds to 50, so it prints as 0.5.
      return "rgba(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ", " + Math.round(color.getAlpha() / 2.55f) / 100f + ")";
    }
    return "rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
  }

  public static String toHslColor(Color color) {
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    // HSB to HSL; saturation is 0 when l is 0 or 1, where the divisor would be 0. Pure red, HSB
    // (0, 1, 1), gives l 0.5 and s 1, so "hsl(0, 100%, 50%)".
    float l = hsb[2] * (2 - hsb[1]) / 2;
    float s = l == 0 || l == 1 ? 0 : hsb[2] * hsb[1] / (1 - Math.abs(2 * l - 1));
    return "hsl(" + Math.round(hsb[0] * 360) + ", " + Math.round(s * 100) + "%, " + Math.round(l * 100) + "%)";
  }
}
