package com.jetbrains.cidr.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * The Objective-C, C and C++ code-style options that the shared CommonCodeStyleSettings does not
 * have: brace placement of namespaces, methods and functions, member indents of classes, and the
 * spaces and blank lines of Objective-C constructs. Brace placements take the
 * CommonCodeStyleSettings constants (END_OF_LINE … NEXT_LINE_IF_WRAPPED).
 */
public class OCCodeStyleSettings extends CustomCodeStyleSettings {
  /**
   * Public fields are stored by name, so renaming one drops the value users saved under it.
   */
  public int NAMESPACE_BRACE_PLACEMENT = CommonCodeStyleSettings.END_OF_LINE;
  public int METHOD_BRACE_PLACEMENT = CommonCodeStyleSettings.NEXT_LINE;
  public int FUNCTION_BRACE_PLACEMENT = CommonCodeStyleSettings.NEXT_LINE;

  public int INDENT_NAMESPACE_MEMBERS = 0;
  /** Override Functions (C++) offers the non-virtual functions of the base classes too. */
  public boolean SHOW_NON_VIRTUAL_FUNCTIONS = false;
  public int INDENT_INTERFACE_MEMBERS = 0;
  public boolean INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK = false;
  public int INDENT_IMPLEMENTATION_MEMBERS = 0;
  public int INDENT_VISIBILITY_KEYWORDS = 2;

  public int BLANK_LINES_AROUND_NAMESPACE = 1;
  public int BLANK_LINES_AROUND_PROPERTIES_IN_DECLARATION = 0;
  public int BLANK_LINES_AROUND_PROPERTIES_IN_INTERFACE = 0;
  public int KEEP_BLANK_LINES_BEFORE_END = 2;
  public boolean KEEP_STRUCTURES_IN_ONE_LINE = false;

  public boolean FUNCTION_CALL_ARGUMENTS_NEW_LINE_AFTER_LPAR = false;
  public boolean FUNCTION_CALL_ARGUMENTS_NEW_LINE_BEFORE_RPAR = false;
  public boolean FUNCTION_PARAMETERS_NEW_LINE_AFTER_LPAR = false;
  public boolean FUNCTION_PARAMETERS_NEW_LINE_BEFORE_RPAR = false;

  public boolean SPACE_AFTER_COLON_IN_SELECTOR = false;
  public boolean SPACE_AFTER_CUP_IN_BLOCKS = false;
  public boolean SPACE_AFTER_METHOD_PARAMETER_TYPE_PARENTHESES = false;
  public boolean SPACE_AFTER_METHOD_RETURN_TYPE_PARENTHESES = false;
  public boolean SPACE_AFTER_POINTER_IN_DECLARATION = false;
  public boolean SPACE_AFTER_STRUCTURES_RBRACE = true;
  public boolean SPACE_AFTER_SUPERCLASS_COLON = true;
  public boolean SPACE_AFTER_VISIBILITY_SIGN_IN_METHOD_DECLARATION = true;
  public boolean SPACE_BEFORE_AUTORELEASE_POOL_LBRACE = true;
  public boolean SPACE_BEFORE_CATEGORY_PARENTHESES = true;
  public boolean SPACE_BEFORE_CHAINED_SEND_MESSAGE = true;
  public boolean SPACE_BEFORE_NAMESPACE_LBRACE = true;
  public boolean SPACE_BEFORE_POINTER_IN_DECLARATION = true;
  public boolean SPACE_BEFORE_PROPERTY_ATTRIBUTES_PARENTHESES = true;
  public boolean SPACE_BEFORE_PROTOCOLS_BRACKETS = true;
  public boolean SPACE_BEFORE_SUPERCLASS_COLON = true;
  public boolean SPACE_BETWEEN_ADJACENT_BRACKETS = false;
  public boolean SPACE_WITHIN_CATEGORY_PARENTHESES = false;
  public boolean SPACE_WITHIN_EMPTY_FUNCTION_CALL_PARENTHESES = false;
  public boolean SPACE_WITHIN_EMPTY_FUNCTION_DECLARATION_PARENTHESES = false;
  public boolean SPACE_WITHIN_FUNCTION_CALL_PARENTHESES = false;
  public boolean SPACE_WITHIN_FUNCTION_DECLARATION_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_PARAMETER_TYPE_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_RETURN_TYPE_PARENTHESES = false;
  public boolean SPACE_WITHIN_PROPERTY_ATTRIBUTES_PARENTHESES = false;
  public boolean SPACE_WITHIN_PROTOCOLS_BRACKETS = false;
  public boolean SPACE_WITHIN_SEND_MESSAGE_BRACKETS = false;

  public OCCodeStyleSettings(CodeStyleSettings container) {
    // The tag name these options are saved under inside the container; changing it loses the
    // stored options.
    super("OCCodeStyleSettings", container);
  }

  /** Declare Members: declare them in the implementation file's class extension instead of the interface. */
  public boolean DECLARE_MEMBERS_IN_PRIVATE_CATEGORY = false;

  /** Synthesize Properties: new instance variables go into the implementation (from clang 3 on). */
  public boolean PUT_IVARS_TO_IMPLEMENTATION = true;
  /** Synthesize Properties: whether to declare instance variables for the properties, or to ask. */
  public RememberedOption GENERATE_INSTANCE_VARIABLES_FOR_PROPERTIES = RememberedOption.ASK;

  /** An answer the user gave once for all (YES, NO) or ASK each time. */
  public enum RememberedOption {ASK, YES, NO}

  /**
   * Gives the answer to the question through the ref: the remembered one, else the user's, which is
   * then the one to remember. Null when the user cancels.
   */
  @org.jetbrains.annotations.Nullable
  public static RememberedOption askAndSave(RememberedOption option, String message, String title, com.intellij.openapi.util.Ref<Boolean> answer) {
    // A remembered YES or NO is returned without showing any dialog, and it is also written into
    // the ref.
    if (option == RememberedOption.YES || option == RememberedOption.NO) {
      answer.set(option == RememberedOption.YES);
      return option;
    }
    // ASK, and also a null option, fall through to asking the user.
    int exitCode = com.intellij.openapi.ui.Messages.showYesNoCancelDialog(message, title, com.intellij.openapi.ui.Messages.getQuestionIcon());
    // Any result other than Yes or No, such as Cancel, returns null and leaves the ref unchanged.
    if (exitCode != com.intellij.openapi.ui.Messages.YES && exitCode != com.intellij.openapi.ui.Messages.NO) return null;
    answer.set(exitCode == com.intellij.openapi.ui.Messages.YES);
    return exitCode == com.intellij.openapi.ui.Messages.YES ? RememberedOption.YES : RememberedOption.NO;
  }
}
