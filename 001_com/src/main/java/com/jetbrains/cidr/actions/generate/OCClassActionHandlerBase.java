/*
 * Drives a class action in a fixed order: invoke finds the declaration at the caret, asks the
 * subclass for a context, filters that context's member candidates, shows the chooser, and passes
 * a copy of the chosen members to performAction. Option values go from loadOptions into the
 * chooser, then into the context's option map and into saveOptions, so performAction reads them
 * through getOption. invoke runs outside a write action, so any edit must open its own.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.ui.OCMemberChooser;
import com.jetbrains.objc.ui.OCMemberChooserObject;
import com.jetbrains.objc.ui.OCOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the class at the caret: it finds the class, offers the members its context lists in
 * a chooser with the handler's options, remembers the options in the code style settings, and
 * performs itself on the chosen members.
 */
public abstract class OCClassActionHandlerBase<S extends OCSymbol, M extends OCSymbolWithParent, C extends OCClassActionContext<M>>
  implements LanguageCodeInsightActionHandler {

  protected abstract String getActionTitle();

  protected abstract String getChooserTitle();

  @Nullable
  protected abstract C evaluateActionContext(OCSymbolDeclarator<S> classDeclaration);

  protected abstract void performAction(Project project, Editor editor, PsiFile file, C context, List<M> chosenMembers);

  /** The declaration around the caret that declares a symbol of the handler's kind. */
  @Nullable
  protected OCSymbolDeclarator<S> getClassDeclaration(Project project, Editor editor, PsiFile file) {
    // Starts at the leaf under the caret and climbs the parents, stopping at the file, so the
    // innermost declarator of a class symbol wins; with no leaf at the offset the loop never runs
    // and the result is null.
    for (PsiElement each = file.findElementAt(editor.getCaretModel().getOffset()); each != null && !(each instanceof PsiFile);
         each = each.getParent()) {
      if (each instanceof OCSymbolDeclarator && isClassSymbol(((OCSymbolDeclarator)each).getSymbol())) {
        //noinspection unchecked
        return (OCSymbolDeclarator<S>)each;
      }
    }
    return null;
  }

  /**
   * The test getClassDeclaration applies to each declarator's symbol; a subclass may override it
   * to accept other kinds of symbol.
   */
  protected boolean isClassSymbol(OCSymbol symbol) {
    return symbol instanceof com.jetbrains.objc.symbols.OCClassSymbol;
  }

  @Nullable
  protected C evaluateActionContext(Project project, @Nullable Editor editor, PsiFile file) {
    OCSymbolDeclarator<S> declaration = editor == null ? null : getClassDeclaration(project, editor, file);
    // Null without an editor or when the declaration has no symbol, so the subclass overload
    // always receives a declaration that has a symbol.
    return declaration == null || declaration.getSymbol() == null ? null : evaluateActionContext(declaration);
  }

  public boolean isValidFor(Editor editor, PsiFile file) {
    C context = evaluateActionContext(file.getProject(), editor, file);
    return context != null && context.isValid();
  }

  protected Condition<M> getCandidatesFilter(C context) {
    return Condition.TRUE;
  }

  protected boolean allowEmptySelection() {
    // With false, invoke gives up when no candidate passes the filter; the same value is also
    // passed to the chooser.
    return false;
  }

  protected List<Pair<OCOption, Object>> loadOptions(PsiFile file, @Nullable OCCodeStyleSettings settings) {
    return Collections.emptyList();
  }

  protected void saveOptions(PsiFile file, @NotNull OCCodeStyleSettings settings, Map<OCOption, Object> options) {
  }

  /**
   * Called by the chooser's listener each time the user changes an option, with the same filtered
   * candidates the chooser shows.
   */
  protected void optionValueChanged(OCMemberChooser chooser, Collection<M> memberCandidates, OCOption changedOption) {
  }

  protected OCMemberChooserObject[] setupChooserNodes(OCMemberChooser chooser, Collection<M> memberCandidates) {
    List<OCMemberChooserObject> nodes = new ArrayList<OCMemberChooserObject>();
    // One node per candidate, in candidate order; the chooser gets the same array that is
    // returned.
    for (M each : memberCandidates) nodes.add(new OCMemberChooserObject<M>(each));
    OCMemberChooserObject[] result = nodes.toArray(new OCMemberChooserObject[0]);
    chooser.setElements(result);
    return result;
  }

  /**
   * Unchecked: T is whatever the caller assigns the result to, so a wrong type fails with a
   * ClassCastException at the caller.
   */
  protected static <T> T getOption(Map<OCOption, Object> options, OCOption option) {
    //noinspection unchecked
    return (T)options.get(option);
  }

  protected static <T> T getOption(OCClassActionContext context, OCOption option) {
    //noinspection unchecked
    return (T)context.getOptions().get(option);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    C context = evaluateActionContext(project, editor, file);
    if (context == null || !context.isValid()) return;

    final List<M> candidates = new ArrayList<M>();
    Condition<M> filter = getCandidatesFilter(context);
    for (M each : context.getMemberCandidates()) {
      if (filter.value(each)) candidates.add(each);
    }
    // With nothing to offer and no empty selection allowed, the chooser is never shown.
    if (candidates.isEmpty() && !allowEmptySelection()) return;

    Collection<M> chosen = getSelectedCandidates(context, editor, file, candidates);
    // Null means the chooser was cancelled; performAction gets its own copy of the list.
    if (chosen != null) performAction(project, editor, file, context, new ArrayList<M>(chosen));
  }

  /** The members the action works on: those the user chooses, or null when the chooser is cancelled. */
  @Nullable
  protected Collection<M> getSelectedCandidates(C context, Editor editor, PsiFile file, final List<M> candidates) {
    // Settings may be null here: the options are then loaded with null and never saved.
    OCCodeStyleSettings settings = (OCCodeStyleSettings)CodeStyleSettingsManager.getSettings(file.getProject()).getCustomSettings(OCCodeStyleSettings.class);
    Map<OCOption, Object> options = new LinkedHashMap<OCOption, Object>();
    // LinkedHashMap keeps the options in load order; a repeated option keeps its last value.
    for (Pair<OCOption, Object> each : loadOptions(file, settings)) options.put(each.first, each.second);

    final OCMemberChooser chooser = new OCMemberChooser(file.getProject(), getChooserTitle(), allowEmptySelection(), options);
    chooser.setOptionListener(new Consumer<OCOption>() {
      public void consume(OCOption option) {
        optionValueChanged(chooser, candidates, option);
      }
    });
    setupChooserNodes(chooser, candidates);
    List<OCMemberChooserObject> selection = chooser.showAndGetSelection();
    if (selection == null) return null;

    // The options go into the context before performAction runs, which is where getOption(context,
    // ...) finds them.
    context.getOptions().putAll(chooser.getOptionSelections());
    if (settings != null) saveOptions(file, settings, chooser.getOptionSelections());
    List<M> chosen = new ArrayList<M>();
    //noinspection unchecked
    for (OCMemberChooserObject each : selection) chosen.add((M)each.getSymbol());
    return chosen;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke runs without a write action, so the chooser is shown outside one, and every edit in
    // performAction must start its own.
    return false;
  }
}
