/*
 * Runs JSLint or JSHint over a JavaScript file's text with the JDK scripting engine and turns the
 * linter output into editor annotations. collectionInformation runs first and captures the file
 * text together with the enabled inspection instance. doAnnotate takes that pair, compiles the
 * chosen linter on first use and evaluates it, and returns its raw string. apply parses that
 * string into line, column and message triples. Each triple becomes a one-character annotation at
 * the severity set in the inspection profile. The compiled scripts are kept in fields and shared
 * by every call.
 */
package com.intellij.lang.javascript.jslint;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionManagerEx;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.idea.LoggerFactory;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.text.StringTokenizer;

import gnu.trove.THashMap;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collected information is the file text paired with the inspection settings; the annotation
 * result is the linter's raw output string.
 */
public class JSLintAnnotatorProxy extends ExternalAnnotator<Pair<String, JSLintValidationInspection>, String> {
  /**
   * Cached compiled linters, null until the first successful compile. A failed compile leaves the
   * field null, so the next call tries again.
   */
  private volatile CompiledScript myCompiledJSLintScript;
  private volatile CompiledScript myCompiledJSHintScript;

  public String doAnnotate(final Pair<String, JSLintValidationInspection> info) {
    // A null pair means collectionInformation declined the file, so no result is produced and
    // apply then does nothing.
    if (info == null) return null;
    final CompiledScript scriptToUse;

    // Each linter is compiled once, lazily, under double-checked locking on this; the fields are
    // volatile, so a script read outside the lock is fully constructed.
    if (info.second.useJSHint) {
      if (myCompiledJSHintScript == null) {
        synchronized (this) {
          if (myCompiledJSHintScript == null) {
            myCompiledJSHintScript = compile("JSHint.js");
          }
        }
      }
      scriptToUse = myCompiledJSHintScript;
    } else {
      if (myCompiledJSLintScript == null) {
        synchronized (this) {
          if (myCompiledJSLintScript == null) {
            myCompiledJSLintScript = compile("JSLint.js");
          }
        }
      }
      scriptToUse = myCompiledJSLintScript;
    }

    if (scriptToUse != null) {
      // One compiled script instance is shared by every call, so evaluations of the same linter
      // run one at a time; calls that use the other linter are not blocked.
      synchronized (scriptToUse) {
        try {
          // The combined script reads the source text and options from the _source and _options
          // bindings.
          final THashMap<String, Object> m = new THashMap<String, Object>();
          m.put("_source", info.first);
          m.put("_options", info.second.buildOptions());
          // The result must be a String. A ClassCastException or script error is caught, logged
          // and turns into a null result.
          final Object resultObject = scriptToUse.eval(new SimpleBindings(m));
          return (String) resultObject;
        } catch (Exception e) {
          LoggerFactory.getInstance().getLoggerInstance(getClass().getName()).error(e);
        }
      }
    }

    return null;
  }

  @Nullable
  private CompiledScript compile(final String fileName) {
    // A fresh engine is made for each compile. If no JavaScript engine exists, or it cannot
    // compile, the instanceof test fails and null is returned.
    ScriptEngineManager factory = new ScriptEngineManager();
    final ScriptEngine engine = factory.getEngineByName("JavaScript");

    if (engine instanceof Compilable) {
      try {
        String runLinterText = FileUtil.loadTextAndClose(getClass().getResourceAsStream("RunLinter.js"));
        String fileNameText = FileUtil.loadTextAndClose(getClass().getResourceAsStream(fileName));
        // The linter source comes first and RunLinter.js after it, and they are compiled as a
        // single script.
        return ((Compilable)engine).compile( fileNameText + runLinterText );
      } catch (Exception e) {
        LoggerFactory.getInstance().getLoggerInstance(getClass().getName()).error(e);
        return null;
      }
    }
    return null;
  }

  public Pair<String, JSLintValidationInspection> collectionInformation(@NotNull final PsiFile file) {
    // Accepts only plain top-level JavaScript files. The language check excludes other languages
    // whose files are also JSFile, and a non-null context marks injected fragments.
    if (file instanceof JSFile && file.getLanguage() == JavascriptLanguage.INSTANCE && file.getContext() == null) {
      final InspectionProfile inspectionProfile = InspectionProjectProfileManager.getInstance(file.getProject()).getInspectionProfile();
      final String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
      final LocalInspectionToolWrapper localInspectionToolWrapper = (LocalInspectionToolWrapper)inspectionProfile.getInspectionTool(id, file);

      // Linting happens only when the profile has the inspection and enables it for this file; a
      // file-level suppression also cancels it.
      if (localInspectionToolWrapper != null && inspectionProfile.isToolEnabled(HighlightDisplayKey.find(id), file)) {
        final LocalInspectionTool tool = localInspectionToolWrapper.getTool();

        if (InspectionManagerEx.inspectionResultSuppressed(file, tool)) return null;
        return new Pair<String, JSLintValidationInspection>(file.getText(), (JSLintValidationInspection)tool);
      }
    }
    return null;
  }

  public void apply(@NotNull final PsiFile file, final String annotationResult, @NotNull final AnnotationHolder holder) {
    if (annotationResult == null) return;

    final InspectionProfile inspectionProfile = InspectionProjectProfileManager.getInstance(file.getProject()).getInspectionProfile();
    final String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
    final HighlightDisplayKey displayKey = HighlightDisplayKey.find(id);
    final HighlightDisplayLevel errorLevel = inspectionProfile.getErrorLevel(displayKey, file);
    final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);

    final StringTokenizer t = new StringTokenizer(annotationResult, "\n^");
    // A single quick fix that opens this inspection's settings is shared by every annotation.
    final EditInspectionToolsSettingsAction fix = new EditInspectionToolsSettingsAction(displayKey) {
      @NotNull
      public String getText() {
        return JSBundle.message("jslint.edit.options.inspection.text");
      }
    };

    while(t.hasMoreElements()) {
      final int line = Integer.parseInt(t.nextToken());
      final int column = Integer.parseInt(t.nextToken());
      final String message = "JSLint:" + t.nextToken();

      final int lineStartOffset = document.getLineStartOffset(line-1);
      final TextRange range = new TextRange(lineStartOffset + column - 1, lineStartOffset + column);

      Annotation annotation = null;
      // Any severity other than error, warning or weak warning creates no annotation, so no fix is
      // registered either.
      if (errorLevel == HighlightDisplayLevel.ERROR) {
        annotation = holder.createErrorAnnotation(range, message);
      } else if (errorLevel == HighlightDisplayLevel.WARNING){
        annotation = holder.createWarningAnnotation(range, message);
      } else if (errorLevel == HighlightDisplayLevel.WEAK_WARNING) {
        annotation = holder.createInfoAnnotation(range, message);
      }
      if (annotation != null) annotation.registerFix(fix);
    }
  }
}
