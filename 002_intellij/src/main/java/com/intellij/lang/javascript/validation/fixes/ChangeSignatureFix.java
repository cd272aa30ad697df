/*
 * Offers an intention and inspection quick fix that changes a JavaScript function's signature to
 * fit one of three sources: the arguments of a call, an expected parameter list taken from another
 * function, or a ready-made list of parameter infos. Each public constructor supplies one source,
 * and isAvailable and invoke branch on whichever field is non-null. invoke turns that source into
 * a JSParameterInfo list, through handleCall for arguments or handleDeclaration for an expected
 * list. It then either runs a JSChangeSignatureProcessor directly or opens the change-signature
 * dialog. setFilter stops both paths from rewriting the function that owns the expected list.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureDialog;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureProcessor;
import com.intellij.lang.javascript.refactoring.changeSignature.JSMethodDescriptor;
import com.intellij.lang.javascript.refactoring.changeSignature.JSParameterInfo;
import com.intellij.lang.javascript.refactoring.introduce.BasicIntroducedEntityInfoProvider;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.ui.JSFormatUtil;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeSignatureFix implements IntentionAction, LocalQuickFix {
  private final static Logger LOG = Logger.getInstance(ChangeSignatureFix.class.getName());
  /**
   * The function being rewritten; protected so subclasses building dialogs or processors can reach
   * it.
   */
  protected final JSFunction myFunction;
  /**
   * Used unchanged as the new parameter list; it also makes noOtherUsages treat one call usage as
   * already seen.
   */
  private final List<JSParameterInfo> myParamInfos;
  /**
   * Arguments of a call that the new signature must accept; handleCall maps them onto parameters.
   */
  @Nullable private final JSExpression[] myExpectedArguments;
  /**
   * Yields a parameter list whose owning function (its parent) is the target shape and is excluded
   * from rewriting by setFilter.
   */
  @Nullable private final Computable<JSParameterList> myExpectedParameterListComputable;


  /**
   * Wraps the fixed list in a predefined computable so later code treats both expected-list
   * constructors the same way.
   */
  public ChangeSignatureFix(JSFunction function, final JSParameterList expectedParameterList) {
    this(function, new Computable.PredefinedValueComputable<JSParameterList>(expectedParameterList), null, null);
  }

  public ChangeSignatureFix(JSFunction function, Computable.NotNullCachedComputable<JSParameterList> expectedParameterListComputable) {
    this(function, expectedParameterListComputable, null, null);
  }

  public ChangeSignatureFix(JSFunction function, final JSExpression[] expectedArguments) {
    this(function, null, expectedArguments, null);
  }

  public ChangeSignatureFix(JSFunction function, final List<JSParameterInfo> parameterInfos) {
    this(function, null, null, parameterInfos);
  }

  /**
   * The assert needs at least one source; invoke checks arguments before the computable while
   * isAvailable checks the computable first, which only matters if both were set.
   */
  private ChangeSignatureFix(JSFunction function,
                             @Nullable Computable<JSParameterList> expectedParametersComputable,
                             @Nullable JSExpression[] expectedArgumentList,
                             @Nullable List<JSParameterInfo> paramInfos) {
    myFunction = function;
    myExpectedParameterListComputable = expectedParametersComputable;
    myExpectedArguments = expectedArgumentList;
    myParamInfos = paramInfos;
    assert myExpectedArguments != null || myExpectedParameterListComputable != null || myParamInfos != null;
  }

  @NotNull
  public String getText(){
    // Label built from the function's formatted signature; getFamilyName and getName return the
    // same text.
    return JSBundle.message("change.method.signature.fix.text",
                           JSFormatUtil.formatMethod(myFunction, 4353, 0,
                                                     0,
                                                     null));
  }

  @NotNull
  public String getFamilyName() {
    return getText();
  }

  /**
   * Unavailable when the function is invalid or belongs to no module; a ready-made parameter list
   * source is otherwise always available.
   */
  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (!myFunction.isValid() || ModuleUtil.findModuleForPsiElement(myFunction) == null) return false;
    if (myExpectedParameterListComputable != null) {
      return myExpectedParameterListComputable.compute().isValid();
    } else if (myExpectedArguments != null) {
      if (myExpectedArguments.length > 0) {
        for (JSExpression argument : myExpectedArguments) if (!argument.isValid()) return false;
      }
      // Dummy mode maps arguments without renaming or rewriting default values, so this check only
      // asks whether a mapping exists (non-null result).
      return handleCall(myFunction, myExpectedArguments, true) != null;
    }
    return true;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    // Uses the element under the caret as dialog context, or the whole file when no editor is
    // present.
    PsiElement context = editor != null ? file.findElementAt(editor.getCaretModel().getOffset()):file;
    invoke(context);
  }

  public void invoke(PsiElement context) throws IncorrectOperationException {
    boolean mustShowDialog;

    List<JSParameterInfo> paramInfos;
    if (myExpectedArguments != null) {
      // The flag in the pair tells whether handleCall kept optional parameters that the user
      // should confirm in the dialog.
      final Pair<Boolean, List<JSParameterInfo>> result = handleCall(myFunction, myExpectedArguments, false);
      LOG.assertTrue(result != null);
      mustShowDialog = result.first;
      paramInfos = result.second;
    }
    else if (myExpectedParameterListComputable != null) {
      mustShowDialog = false;
      paramInfos = handleDeclaration();
    }
    else {
      mustShowDialog = false;
      paramInfos = myParamInfos;
    }

    // Tests always take the silent path, so no dialog ever appears under unit test mode.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      runSilently(paramInfos);
    }
    else if (!mustShowDialog && noOtherUsages()) {
      runSilently(paramInfos);
    }
    else {
      JSChangeSignatureDialog d = createDialog(context, paramInfos);
      d.show();
    }
  }

  protected JSChangeSignatureDialog createDialog(PsiElement context, final List<JSParameterInfo> paramInfos) {
    // The descriptor reports the precomputed parameters and prefers a subclass's overridden return
    // type over the function's own.
    JSMethodDescriptor descriptor = new JSMethodDescriptor(myFunction, false) {
      public List<JSParameterInfo> getParameters() {
        return paramInfos;
      }

      public String getReturnType() {
        String returnType = getOverriddenReturnType();
        if (returnType == null) returnType = super.getReturnType();
        return returnType;
      }
    };

    return new JSChangeSignatureDialog(descriptor, context) {
      @Override
      protected JSChangeSignatureProcessor createRefactoringProcessor() {
        // The dialog's processor gets the same declaration filter as the silent path.
        JSChangeSignatureProcessor p = super.createRefactoringProcessor();
        setFilter(p);
        return p;
      }

      public JComponent getPreferredFocusedComponent() {
        // When a subclass changes the return type, focus starts in the return type field.
        if (getOverriddenReturnType() != null) {
          return myReturnTypeField.getComponent();
        }
        return super.getPreferredFocusedComponent();
      }
    };
  }

  /**
   * True only when at most one call site exists, counting the call being fixed; functions in an
   * inheritance hierarchy and expected-list sources always return false.
   */
  private boolean noOtherUsages() {
    if (myParamInfos == null && myExpectedArguments == null) return false;

    if (JSInheritanceUtil.participatesInHierarchy(myFunction)) return false;

    final PsiReference[] references = ReferencesSearch.search(myFunction).toArray(PsiReference.EMPTY_ARRAY);

    // A ready-made list has no call of its own, so the first call found already counts as another
    // usage; with arguments, two call sites make the second one return false.
    boolean usageFound = myParamInfos != null;

    for (PsiReference reference: references) {
      if (reference.getElement() instanceof JSReferenceExpression) {
        JSReferenceExpression refExpr = (JSReferenceExpression)reference.getElement();

        // Only references that are invoked count; the function's own name reference and non-call
        // references are ignored.
        if (!JSPsiImplUtils.isFunctionNameReference(myFunction, refExpr) && refExpr.getParent() instanceof JSCallExpression) {
          if (usageFound) return false;
          usageFound = true;
        }
      }
    }
    return true;
  }

  protected void runSilently(final List<JSParameterInfo> paramInfos) {
    final JSAttributeList attributeList;
    // A function expression assigned to a variable carries its modifiers on the variable, so the
    // access type is read from there.
    if (myFunction instanceof JSFunctionExpression && myFunction.getParent() instanceof JSVariable) {
      attributeList = ((JSVariable)myFunction.getParent()).getAttributeList();
    }
    else {
      attributeList = myFunction.getAttributeList();
    }

    createProcessor(paramInfos, attributeList).run();
  }

  protected JSChangeSignatureProcessor createProcessor(final List<JSParameterInfo> paramInfos, final JSAttributeList attributeList) {
    String returnType = getOverriddenReturnType();
    // Without an override the current return type is kept, read through a method descriptor.
    if (returnType == null) {
      returnType = new JSMethodDescriptor(myFunction, false).getReturnType();
    }

    JSChangeSignatureProcessor p = new JSChangeSignatureProcessor(
      myFunction,
      attributeList != null ? attributeList.getAccessType():JSAttributeList.AccessType.PACKAGE_LOCAL,
      myFunction.getName(),
      returnType,
      paramInfos.toArray(new JSParameterInfo[paramInfos.size()]),
      Collections.<PsiElement>emptySet()
    );

    setFilter(p);
    return p;
  }

  /**
   * Hook for subclasses; null keeps the existing return type, non-null replaces it and moves
   * dialog focus to the return type field.
   */
  protected String getOverriddenReturnType() {
    return null;
  }

  private void setFilter(JSChangeSignatureProcessor processor) {
    // With an expected-list source, the processor's declaration filter rejects the function that
    // owns that list, so its parameters are left as they are.
    if (myExpectedParameterListComputable != null) {
      final JSFunction subjectFunction = (JSFunction)myExpectedParameterListComputable.compute().getParent();

      processor.setDeclarationsFilter(new Condition<JSFunction>() {
        public boolean value(final JSFunction function) {
          return subjectFunction != function;
        }
      });
    }
  }

  /**
   * Returns whether to show the dialog plus the new parameter list, or null when the arguments
   * cannot be mapped; the branch depends on how the argument count compares with the minimum and
   * maximum parameter counts.
   */
  @Nullable
  protected Pair<Boolean, List<JSParameterInfo>> handleCall(JSFunction function,
                                                  final JSExpression[] arguments,
                                                  final boolean dummy) {
    final JSParameter[] parameters = function.getParameterList().getParameters();
    final List<JSParameterInfo> result = new ArrayList<JSParameterInfo>(arguments.length);
    boolean showDialog = false;

    // A copy of the function with its name, return type and body but no parameters, parsed in the
    // function's parent context; adjustParameterName uses it to test new names against the body,
    // and it is built only when asked for.
    final Computable<JSFunction> fakeFunction = new Computable.NotNullCachedComputable<JSFunction>() {
      @NotNull
      protected JSFunction internalCompute() {
        StringBuilder functionText = new StringBuilder("function ");
        functionText.append(function.getName()).append("():").append(function.getReturnTypeString());

        for(JSSourceElement element:function.getBody()) {
          functionText.append(element.getText());
        }

        final JSFile file = JSElementFactory
          .createExpressionCodeFragment(
            function.getProject(), functionText, function.getParent(), true, JavaScriptSupportLoader.ECMA_SCRIPT_L4,
            null, JSElementFactory.TopLevelCompletion.NO, null
          );
        final JSFunction foundFunction = PsiTreeUtil.findChildOfType(file, JSFunction.class);
        return foundFunction;
      }
    };

    // Argument types are resolved only in ECMAScript L4 files; elsewhere argumentType is null,
    // which isAssignableType accepts, so every argument matches.
    boolean ecma = function.getContainingFile().getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4);

    // first is the minimum and second the maximum parameter count; third is asserted when
    // arguments outnumber parameters.
    final Trinity<Integer, Integer, Boolean> minMaxParameters = ValidateTypesUtil.getMinMaxParameters(parameters);
    // Too few arguments: each argument is matched to the next parameter it fits, and parameters it
    // skips are dropped. Example: (a:int, b:String) called with one String gives only b, old index
    // 1.
    if (arguments.length < minMaxParameters.first) {
      int ai = 0;
      int pi = 0;
      for (; ai < arguments.length && pi < minMaxParameters.first; ) {
        final JSExpression argument = arguments[ai];
        final JSParameter parameter = parameters[pi++];

        String parameterType = parameter.getType().getResolvedTypeText();
        String argumentType = ecma ? JSResolveUtil.getQualifiedExpressionType(argument, argument.getContainingFile()):null;

        if (isAssignableType(parameterType, argumentType, argument)) {
          result.add(new JSParameterInfo(parameter.getName(), parameterType != null ? parameterType : argumentType, parameter.getInitializerText(), "", pi - 1));
          ai++;
        }
      }

      // Any argument left unplaced means the call cannot be satisfied by removing parameters.
      if (result.size() != arguments.length) return null;
      for (; pi < parameters.length; ++pi) {
        // Only optional parameters past the matched ones survive, and keeping any asks the user to
        // confirm through the dialog.
        if (parameters[pi].isOptional()) {
          showDialog = true;
          result.add(new JSParameterInfo(parameters[pi].getName(), parameters[pi].getType().getResolvedTypeText(),
                                         parameters[pi].getInitializerText(), "", pi));
        }
      }
    }
    else if (arguments.length <= minMaxParameters.second) {
      // Count in range: parameters and arguments are paired in order; a mismatch keeps the
      // parameter name but takes the argument's type, e.g. (a:int) called with a String yields
      // a:String.
      for (int pi = 0, ai = 0; pi < parameters.length || ai < arguments.length; ++pi, ++ai) {
        if(pi < parameters.length && ai < arguments.length) {
          final JSParameter parameter = parameters[pi];
          final JSExpression argument = arguments[ai];

          String parameterType = parameter.getType().getResolvedTypeText();
          String argumentType = ecma ? JSResolveUtil.getQualifiedExpressionType(argument, argument.getContainingFile()):null;

          if (isAssignableType(parameterType, argumentType, argument)) {
            result.add(new JSParameterInfo(parameter.getName(), parameterType, parameter.getInitializerText(), "",pi));
          } else {
            // A rest parameter absorbs the remaining arguments, so the list ends here with it
            // typed as "...".
            if (parameter.isRest()) {
              result.add(new JSParameterInfo(parameter.getName(), "...", "", "",pi));
              return Pair.create(showDialog, result);
            }
            result.add(new JSParameterInfo(parameter.getName(), argumentType, "", "", pi));
          }
        } else if (pi >= parameters.length) {
          // More arguments than parameters is only reached when the function accepts extra
          // arguments, so the list stops here.
          LOG.assertTrue(minMaxParameters.third);
          return Pair.create(showDialog, result);
        } else {
          // Calls with fewer arguments keep the trailing parameters unchanged, rest parameters
          // typed as "...".
          LOG.assertTrue(ai >= arguments.length);
          final JSParameter parameter = parameters[pi];
          String parameterType = parameter.isRest() ? "...":parameter.getType().getResolvedTypeText();
          result.add(new JSParameterInfo(parameter.getName(), parameterType, parameter.getInitializerText(), "",pi));
        }
      }
    }
    else {
      // Too many arguments: existing names are collected so each inserted parameter gets a unique
      // name.
      Collection<String> paramsNames = new ArrayList<String>();
      for (JSParameter parameter : parameters) paramsNames.add(
        parameter.getName());

      int pi = 0;
      int lastRequiredParamIndex = -1;
      for(int ai = 0; ai < arguments.length; ) {
        final JSExpression argument = arguments[ai];

        final JSParameter parameter = pi < parameters.length ? parameters[pi]:null;

        String parameterType = parameter == null ? null:parameter.getType().getResolvedTypeText();
        String argumentType = ecma ? JSResolveUtil.getQualifiedExpressionType(argument, argument.getContainingFile()):null;

        boolean parameterAssignable = parameter != null && isAssignableType(parameterType, argumentType, argument);

        // An argument that fits the next parameter consumes it; otherwise a new parameter is
        // inserted for that argument and the same parameter is tried against the next argument.
        if (parameterAssignable) {
          result.add(new JSParameterInfo(parameter.getName(), parameterType , parameter.getInitializerText(), "",pi));
          pi++;
          ai++;
        } else {
          String name = null;
          if (argument instanceof JSReferenceExpression) {
            name = ((JSReferenceExpression)argument).getReferencedName();
            // Outside dummy mode, field or property prefixes are stripped from a referenced name
            // before uniqueness is checked.
            if(!dummy) name = trimPrefix(argument, name);
          } else if(argument instanceof JSFunctionExpression) {
            name = argument.getName();
          }
          if(!dummy) name = adjustParameterName(argument, paramsNames, fakeFunction, name);
          String defaultValue = argument.getText();

          if (!dummy && StringUtil.isNotEmpty(defaultValue)) {
            final PsiElement psiElement =
              JSChangeUtil.createJSTreeFromText(argument.getProject(), defaultValue, JavaScriptSupportLoader.ECMA_SCRIPT_L4).getPsi();
            // Tagging the parsed copy with the original argument as context lets
            // fixOutgoingReferences resolve its references as at the call site; the fixed text
            // becomes the default value passed to callers.
            psiElement.getContainingFile().putUserData(JSResolveUtil.contextKey, argument);

            PsiElement fixed = JSRefactoringUtil.fixOutgoingReferences(
              psiElement, new ArrayList<JSExpression>(), new ArrayList<JSReferenceExpression>(),
              Collections.<PsiElement>emptyList(), null, false, false
            );

            defaultValue = fixed.getText();
          }

          // Index -1 marks a parameter absent from the old signature; it has no initializer, and
          // the argument text is its call-site default value.
          result.add(new JSParameterInfo(name, argumentType != null ? argumentType : "", "", defaultValue, -1));
          lastRequiredParamIndex = result.size() - 1;
          ai++;
        }
      }

      if (result.size() != arguments.length) return null;
      // Parameters before the last inserted one lose their initializers so no optional parameter
      // precedes a required one; e.g. (a=0) called with (1, "s") makes a required and adds a new
      // parameter.
      for (int i = 0; i < lastRequiredParamIndex; ++i) {
        result.get(i).setInitializer("");
      }
    }
    return Pair.create(showDialog, result);
  }

  /**
   * Strips the configured field prefix for class member variables and the property prefix for
   * getters and setters; other references keep their name.
   */
  private static String trimPrefix(final JSExpression argument, final String name) {
    PsiElement resolved = ((JSReferenceExpression) argument).resolve();
    if (resolved instanceof JSVariable && JSUtils.getMemberContainingClass(resolved) != null) {
      JSCodeStyleSettings jsCodeStyleSettings =
        (JSCodeStyleSettings)CodeStyleSettingsManager.getSettings(argument.getProject()).getCustomSettings(JSCodeStyleSettings.class);

      return trim(name, jsCodeStyleSettings.FIELD_PREFIX);
    } else if (resolved instanceof JSFunction) {

      JSFunction.FunctionKind kind = ((JSFunction)resolved).getKind();

      if (kind == JSFunction.FunctionKind.GETTER || kind == JSFunction.FunctionKind.SETTER) {
        JSCodeStyleSettings jsCodeStyleSettings =
          (JSCodeStyleSettings)CodeStyleSettingsManager.getSettings(argument.getProject()).getCustomSettings(JSCodeStyleSettings.class);

        return trim(name, jsCodeStyleSettings.PROPERTY_PREFIX);
      }
    }
    return name;
  }

  private static String trim(final String name, final String prefix) {
    // Leaves the name alone when the prefix is empty or the whole name, so "_" with prefix "_"
    // stays "_" rather than becoming empty.
    return StringUtil.isNotEmpty(prefix) && !name.equals(prefix) && name.startsWith(prefix)
                    ? name.substring(prefix.length()):name;
  }

  private static boolean isAssignableType(final String parameterType, final String argumentType, final JSExpression argument) {
    // An unresolved argument type matches anything, which keeps non-ECMAScript L4 files mapping
    // purely by position.
    if (argumentType == null) return true;

    // Boolean parameters accept only Boolean arguments, stricter than the general assignability
    // check.
    if ("Boolean".equals(parameterType)) {
      return "Boolean".equals(argumentType);
    }

    // Also rejects null passed to a numeric parameter even when the resolver would allow it.
    return JSResolveUtil.isAssignableType(parameterType, argumentType, argument) &&
                      !ValidateTypesUtil.checkIfNullIsAssignedToNumeric(argument, parameterType, argumentType);
  }

  private static String adjustParameterName(final JSExpression argument,
                                            final Collection<String> paramsNames, final Computable<JSFunction> fakeFunction,
                                            String name) {
    // A name is dropped if it repeats an existing parameter or collides with an element in the
    // fake function's body.
    if(paramsNames.contains(name) ||
        (name != null && JSChangeSignatureProcessor.getCollidingElement(fakeFunction.compute(), name, Conditions.alwaysTrue()) != null)) {
      name = null;
    }

    if(name == null) {
      final Set<String> names = BasicIntroducedEntityInfoProvider.getNameCandidates(
        argument, fakeFunction.compute(), paramsNames,
        EnumSet.of(
          BasicIntroducedEntityInfoProvider.NameSuggestOption.IgnoreParamName,
          BasicIntroducedEntityInfoProvider.NameSuggestOption.TypeHasHigherPriorityThanName
        )
      );
      // Without suggestions, falls back to p, then p1, p2 and so on; with p and p1 taken the
      // result is p2.
      if (names.isEmpty()) {
        int postfix = 1;
        name = "p";
        while (paramsNames.contains(name)) name = "p" + postfix++;
      }
      else name = names.iterator().next();
    }
    // Records the chosen name so later inserted parameters cannot reuse it.
    paramsNames.add(name);
    return name;
  }

  /**
   * Builds one entry per expected parameter, matched by name to its old position or -1 when new;
   * with duplicate old names the last index wins. Example: old (x, y), expected (y, z) gives y
   * from index 1 and z new.
   */
  private List<JSParameterInfo> handleDeclaration() {
    final JSParameter[] expectedParams = myExpectedParameterListComputable.compute().getParameters();
    final JSParameter[] actualParams = myFunction.getParameterList().getParameters();

    List<JSParameterInfo> result = new ArrayList<JSParameterInfo>(expectedParams.length);

    Map<String,Integer> actualName2Index = new HashMap<String, Integer>(actualParams.length);
    for (int i = 0; i < actualParams.length; i++) {
      actualName2Index.put(actualParams[i].getName(), i);
    }

    for (JSParameter expectedParam : expectedParams) {
      Integer prevIndex = actualName2Index.get(expectedParam.getName());
      String typeText = expectedParam.getType().getResolvedTypeText();
      // Call sites receive the default value of the parameter's type for added arguments.
      result.add(new JSParameterInfo(expectedParam.getName(), typeText, expectedParam.getInitializerText(),
                                     ImplementMethodsFix.defaultValueOfType(typeText), prevIndex != null ? prevIndex:-1));
    }
    return result;
  }

  /**
   * Runs outside a write action; invoke may open the change-signature dialog.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @NotNull
  public String getName() {
    return getText();
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // The problem's element serves as the dialog context.
    invoke(descriptor.getPsiElement());
  }
}
