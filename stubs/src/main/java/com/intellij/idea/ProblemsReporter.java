// Part of the stand-in launcher: the problems of a PSI file as the editor marks them: syntax
// errors and references that resolve to nothing, then what the annotators registered for its language report (with the gutter icons
// they set), then the local inspections that are on by default, run as "Inspect Code" does, each with
// the settings the project's inspection profile gives it.
package com.intellij.idea;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import com.intellij.lang.ExternalLanguageAnnotators;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiReference;

import java.awt.Color;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class ProblemsReporter {
  private final PrintStream myOut;

  public ProblemsReporter(PrintStream out) {
    myOut = out;
  }

  /** Every element of the file, the file first, in document order. */
  static List<PsiElement> elements(PsiFile file) {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    result.add(file);
    file.acceptChildren(new PsiRecursiveElementVisitor() {
      public void visitElement(PsiElement element) {
        result.add(element);
        super.visitElement(element);
      }
    });
    return result;
  }

  /** The registered local inspections, each with the settings of the file's project's profile. */
  static List<LocalInspectionTool> inspections(PsiFile file) {
    InspectionProfile profile = InspectionProjectProfileManager.getInstance(file.getProject()).getInspectionProfile();
    List<LocalInspectionTool> result = new ArrayList<LocalInspectionTool>();
    for (LocalInspectionTool tool : InspectionToolRegistrar.getLocalInspections()) result.add(profile.getInspectionTool(tool.getShortName(), file).getTool());
    return result;
  }

  /** A reference that resolves to nothing; an ambiguous one (to several, none alone) resolves. */
  private static boolean isUnresolved(PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference) return ((PsiPolyVariantReference)reference).multiResolve(false).length == 0;
    return reference.resolve() == null;
  }

  public List<String> collect(PsiFile file) {
    List<String> problems = new ArrayList<String>();
    List<PsiElement> elements = elements(file);
    for (PsiElement element : elements) {
      if (element instanceof PsiErrorElement) problems.add(describe(file, element.getTextRange(), "ERROR", ((PsiErrorElement)element).getErrorDescription()));
      for (PsiReference reference : element.getReferences()) {
        if (!reference.isSoft() && reference instanceof EmptyResolveMessageProvider && isUnresolved(reference)) {
          TextRange range = reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset());
          // The pattern is printed as it stands, unlike the IDE, which fills its {0} with the
          // reference's text.
          problems.add(describe(file, range, "ERROR", ((EmptyResolveMessageProvider)reference).getUnresolvedMessagePattern()));
        }
      }
    }
    for (LocalInspectionTool tool : inspections(file)) {
      if (!tool.isEnabledByDefault()) continue;
      ProblemsHolder holder = new ProblemsHolder(file, false);
      // Unlike the IDE's inspection pass, inspectionStarted and inspectionFinished are not called
      // around the visit, so a tool that reports only from inspectionFinished reports nothing
      // here.
      PsiElementVisitor visitor = tool.buildVisitor(holder, false);
      for (PsiElement element : elements) element.accept(visitor);
      for (ProblemDescriptor problem : holder.getResults()) {
        TextRange range = problem.getPsiElement().getTextRange();
        if (problem.getTextRangeInElement() != null) range = problem.getTextRangeInElement().shiftRight(range.getStartOffset());
        problems.add(describe(file, range, tool.getDefaultLevel().toString(), problem.getDescriptionTemplate() + " [" + tool.getShortName() + "]"));
      }
    }
    return problems;
  }

  /** The annotations of the annotators registered for the file's language, and for the language of an element of another. */
  public static List<Annotation> annotate(PsiFile file) {
    AnnotationHolder holder = new AnnotationHolder();
    List<Annotator> annotators = LanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage());
    for (PsiElement element : elements(file)) {
      for (Annotator annotator : annotators) annotator.annotate(element, holder);
      // an element of another language (CSS in an HTML <style>) by that language's annotators too
      if (element.getLanguage() == null || element.getLanguage().isKindOf(file.getLanguage())) continue;
      for (Annotator annotator : LanguageAnnotators.INSTANCE.allForLanguage(element.getLanguage())) annotator.annotate(element, holder);
    }
    for (ExternalAnnotator annotator : ExternalLanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage())) annotateExternally(annotator, file, holder);
    return holder.getAnnotations();
  }

  @SuppressWarnings("unchecked")
  private static void annotateExternally(ExternalAnnotator annotator, PsiFile file, AnnotationHolder holder) {
    Object information = annotator.collectionInformation(file);
    if (information != null) annotator.apply(file, annotator.doAnnotate(information), holder);
  }

  static String describe(PsiFile file, TextRange range, String severity, String message) {
    String text = file.getText().substring(range.getStartOffset(), range.getEndOffset()).replaceAll("\\s+", " ");
    int line = StringUtil.getLineBreakCount(file.getText().substring(0, range.getStartOffset())) + 1;
    return severity + " " + range + " line " + line + " '" + text + "': " + message;
  }

  public void report(PsiFile file) {
    myOut.println("Problems:");
    for (String problem : collect(file)) myOut.println("  " + problem);
    myOut.println();
    myOut.println("Annotations:");
    for (Annotation annotation : annotate(file)) {
      String text = file.getText().substring(annotation.getTextRange().getStartOffset(), annotation.getTextRange().getEndOffset());
      int lineNumber = StringUtil.getLineBreakCount(file.getText().substring(0, annotation.getTextRange().getStartOffset())) + 1;
      StringBuilder line = new StringBuilder("  " + annotation.getSeverity() + " " + annotation.getTextRange() + " line " + lineNumber + " '" + text.replaceAll("\\s+", " ") + "'");
      if (annotation.getMessage() != null) line.append(": ").append(annotation.getMessage());
      if (annotation.getTextAttributes() != null) line.append(" [").append(annotation.getTextAttributes()).append("]");
      GutterIconRenderer renderer = annotation.getGutterIconRenderer();
      if (renderer != null) line.append(" gutter: ").append(describeIcon(renderer.getIcon()));
      myOut.println(line);
    }
  }

  /** The colors of a color icon, as #rrggbb. */
  private static String describeIcon(Icon icon) {
    List<String> colors = new ArrayList<String>();
    for (String getter : new String[]{"getIconColor", "getColors"}) {
      try {
        Method method = icon.getClass().getMethod(getter);
        Object value = method.invoke(icon);
        for (Object color : value instanceof Color[] ? (Color[])value : new Object[]{value}) {
          if (color instanceof Color) colors.add(String.format("#%06x", ((Color)color).getRGB() & 0xffffff));
        }
      }
      catch (Exception ignored) {
      }
    }
    return colors.isEmpty() ? icon.getClass().getSimpleName() : "color " + String.join(" ", colors);
  }
}
