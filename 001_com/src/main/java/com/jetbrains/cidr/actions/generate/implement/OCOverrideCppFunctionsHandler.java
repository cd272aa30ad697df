/*
 * Drives the override variant of the shared C++ functions handler. One boolean option, loaded from
 * and saved to the code style settings, decides whether non-virtual functions appear in the
 * chooser, and toggling it rebuilds the nodes. Chosen non-virtual functions are passed on as
 * copies that report themselves virtual, then "virtual " is inserted before each one's definition
 * in a write action.
 */
package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.search.OCFunctionAncestorsQuery;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.ui.OCBooleanOption;
import com.jetbrains.objc.ui.OCMemberChooser;
import com.jetbrains.objc.ui.OCMemberChooserObject;
import com.jetbrains.objc.ui.OCOption;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCOverrideCppFunctionsHandler extends OCOverrideImplementCppFunctionsHandler {

  /**
   * Single shared option instance: it is the key under which the value is loaded, saved and read
   * from the chooser's selections, and the one optionValueChanged matches with equals.
   */
  protected static final OCBooleanOption SHOW_NON_VIRTUAL_FUNCTIONS = new OCBooleanOption("Show non-virtual functions");

  @Override
  protected String getChooserTitle() {
    return "Choose Functions to Override";
  }

  @Override
  protected OCOverrideImplementCppActionContext createActionContext(List<OCStructSymbol> parents, PsiElement context) {
    return new OCOverrideImplementCppActionContext(parents, context, false);
  }

  @Override
  protected OCMemberChooserObject[] setupChooserNodes(OCMemberChooser chooser, Collection<OCFunctionSymbol> candidates) {
    // Read again on every rebuild, so the filter below follows the option's current state.
    final Boolean showNonVirtual = getOption(chooser.getOptionSelections(), SHOW_NON_VIRTUAL_FUNCTIONS);
    return super.setupChooserNodes(chooser, ContainerUtil.filter(candidates, new Condition<OCFunctionSymbol>() {
      @Override
      public boolean value(OCFunctionSymbol symbol) {
        final VirtualFile file = symbol.getContainingFile();
        // Virtual functions (overrides of virtual ones too) are always offered. Non-virtual ones are
        // offered only when the option is on and their file is writable, because 'virtual' is later
        // inserted into that file.
        return OCFunctionAncestorsQuery.isVirtual(symbol) || (showNonVirtual && file != null && file.isWritable());
      }
    }));
  }

  @Override
  protected List<Pair<OCOption, Object>> loadOptions(PsiFile file, @Nullable OCCodeStyleSettings settings) {
    // Only one option is offered; when no settings are available it starts unchecked.
    return Collections.singletonList(
      new Pair<OCOption, Object>(
        SHOW_NON_VIRTUAL_FUNCTIONS,
        settings != null && settings.SHOW_NON_VIRTUAL_FUNCTIONS));
  }

  @Override
  protected void saveOptions(PsiFile file, @NotNull OCCodeStyleSettings settings, Map<OCOption, Object> optionValues) {
    settings.SHOW_NON_VIRTUAL_FUNCTIONS = getOption(optionValues, SHOW_NON_VIRTUAL_FUNCTIONS);
  }

  @Override
  protected void optionValueChanged(OCMemberChooser chooser, Collection<OCFunctionSymbol> candidates, OCOption option) {
    // Filtering always restarts from the unfiltered candidates, so switching the option off and on
    // again brings hidden non-virtual functions back.
    if (SHOW_NON_VIRTUAL_FUNCTIONS.equals(option)) {
      setupChooserNodes(chooser, candidates);
    }
  }

  @Override
  protected void performAction(
    final Project project, Editor editor, PsiFile file,
    final OCOverrideImplementCppActionContext actionContext,
    final List<OCFunctionSymbol> chosenModel
  ) {
    super.performAction(
      project,
      editor,
      file,
      actionContext,
      ContainerUtil.map(chosenModel, new Function<OCFunctionSymbol, OCFunctionSymbol>() {
        @Override
        public OCFunctionSymbol fun(OCFunctionSymbol symbol) {
          // The anonymous subclass is built from the original symbol and overrides only isVirtual,
          // so the generated code treats the function as virtual.
          if (!OCFunctionAncestorsQuery.isVirtual(symbol)) {
            // Create a symbol model with 'virtual modifier'
            OCFunctionSymbol newSymbol = new OCFunctionSymbol(symbol) {
              @Override
              public boolean isVirtual() {
                return true;
              }
            };
            // The context looks up the target parent by symbol, so the copy is registered under
            // the same parent the original was given.
            actionContext.setNewParent(newSymbol, actionContext.getNewParent(symbol));
            return newSymbol;
          }
          else {
            return symbol;
          }
        }
      })
    );

    // Add 'virtual' keyword
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        // Walks the original chosen symbols, not the copies, so the same functions found
        // non-virtual above are the ones that get the keyword.
        for (OCFunctionSymbol symbol : chosenModel) {
          if (!OCFunctionAncestorsQuery.isVirtual(symbol)) {
            OCElement function = symbol.locateDefinition();
            // A symbol whose definition cannot be located is skipped and stays non-virtual in
            // source.
            if (function != null) {
              // Inserts at the start offset of the definition's parent element and replaces zero
              // characters, so existing text is only shifted right.
              OCChangeUtil.changeText(
                project,
                function.getContainingFile(),
                function.getParent().getTextRange().getStartOffset(), 0, "virtual ", false);
            }
          }
        }
      }
    });
  }
}
