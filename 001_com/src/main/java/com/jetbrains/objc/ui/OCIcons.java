/*
 * Holds the icons shared by the Objective-C UI. They come from the plugin's own image resources,
 * from the platform's built-in icon set, or from the Swing look-and-feel defaults. Two
 * static-method icons are composed by drawing the static mark over the plain or optional method
 * icon. getMethodIcon picks one of four method icons from the static and optional flags. Static
 * fields are set up in the order they are written, so the fields that the composed icons use must
 * stay declared above them.
 */
package com.jetbrains.objc.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.LayeredIcon;

import javax.swing.Icon;
import javax.swing.UIManager;

public class OCIcons {
  /**
   * Unlike the getIcon fields, findIcon gives null rather than failing when the resource is
   * missing, so APPLICATION may be null.
   */
  public static final Icon APPLICATION = IconLoader.findIcon("/res/icons/application.png");
  public static final Icon FRAMEWORK = IconLoader.getIcon("/res/icons/framework.png");
  public static final Icon LIBRARY = IconLoader.getIcon("/res/icons/library.png");
  public static final Icon EXECUTABLE = IconLoader.getIcon("/res/icons/executable.png");
  public static final Icon BUNDLE = IconLoader.getIcon("/res/icons/plugin.png");
  public static final Icon TARGET = IconLoader.getIcon("/res/icons/target.png");

  /**
   * Read once from the look-and-feel defaults when the class loads; a later look-and-feel change
   * does not update these fields.
   */
  public static final Icon FOLDER_OPEN_ICON = UIManager.getDefaults().getIcon("Tree.openIcon");
  public static final Icon FOLDER_CLOSED_ICON = UIManager.getDefaults().getIcon("FileView.directoryIcon");

  public static final Icon METHOD_ICON = IconLoader.getIcon("/res/icons/CodeAssistantMember.png");
  public static final Icon OPTIONAL_METHOD_ICON = IconLoader.getIcon("/res/icons/CodeAssistantMemberOptional.png");
  /**
   * Reuses the platform's static marker, which is layered onto the method icons below.
   */
  public static final Icon STATIC_MARK_ICON = AllIcons.Nodes.StaticMark;

  /**
   * These need METHOD_ICON, OPTIONAL_METHOD_ICON and STATIC_MARK_ICON to be set already; moving
   * those fields below this line would leave them null at this point.
   */
  public static final Icon STATIC_METHOD_ICON = createStaticMethodIcon(false);
  public static final Icon STATIC_OPTIONAL_METHOD_ICON = createStaticMethodIcon(true);
  public static final Icon MACRO = IconLoader.getIcon("/res/icons/CodeAssistantMacro.png");
  public static final Icon FUNCTION = IconLoader.getIcon("/res/icons/CodeAssistantFunction.png");
  public static final Icon LOCAL_VARIABLE = IconLoader.getIcon("/res/icons/CodeAssistantLocal.png");
  public static final Icon CLASS = IconLoader.getIcon("/res/icons/CodeAssistantClass.png");
  public static final Icon PROTOCOL = IconLoader.getIcon("/res/icons/CodeAssistantProtocol.png");
  public static final Icon CATEGORY = IconLoader.getIcon("/res/icons/CodeAssistantClassExtension.png");
  public static final Icon PROPERTY = IconLoader.getIcon("/res/icons/CodeAssistantProperty.png");
  public static final Icon INSTANCE_VARIABLE = IconLoader.getIcon("/res/icons/CodeAssistantVariable.png");
  public static final Icon GLOBAL = IconLoader.getIcon("/res/icons/CodeAssistantGlobal.png");
  public static final Icon TYPE = IconLoader.getIcon("/res/icons/CodeAssistantType.png");
  public static final Icon STRUCT = IconLoader.getIcon("/res/icons/CodeAssistantStruct.png");
  public static final Icon ENUM = IconLoader.getIcon("/res/icons/CodeAssistantEnum.png");
  public static final Icon UNION = IconLoader.getIcon("/res/icons/CodeAssistantUnion.png");
  public static final Icon ENUM_CONST = IconLoader.getIcon("/res/icons/CodeAssistantEnumConst.png");
  public static final Icon NAMESPACE = IconLoader.getIcon("/res/icons/CodeAssistantNamespace.png");
  public static final Icon GUTTER_DECLARATION_DEFINITION_MARK = IconLoader.getIcon("/res/icons/assocFile.png");
  /**
   * The gutter markers come from the platform's set, except the multi-arrow marker, which is
   * loaded from the plugin's resources.
   */
  public static final Icon GUTTER_IMPLEMENTS = AllIcons.Gutter.ImplementingMethod;
  public static final Icon GUTTER_OVERRIDES = AllIcons.Gutter.OverridingMethod;
  public static final Icon GUTTER_OVERRIDDEN = AllIcons.Gutter.OverridenMethod;

  public static final Icon GUTTER_IMPLEMENTED = AllIcons.Gutter.ImplementedMethod;

  public static final Icon GUTTER_MULTI_ARROWS = IconLoader.getIcon("/res/icons/gutterMultiArrows.png");
  /**
   * String files and file resources reuse the platform's properties and UI form file-type icons.
   */
  public static final Icon STRING_FILE_ICON = AllIcons.FileTypes.Properties;
  public static final Icon FILE_RESOURCE_ICON = AllIcons.FileTypes.UiForm;

  /**
   * Only a holder of constants and helpers, never instantiated.
   */
  private OCIcons() {}

  /**
   * For example, static and optional gives STATIC_OPTIONAL_METHOD_ICON, and neither flag gives
   * METHOD_ICON.
   */
  public static Icon getMethodIcon(boolean isStatic, boolean isOptional) {
    if (isStatic) {
      return isOptional ? STATIC_OPTIONAL_METHOD_ICON : STATIC_METHOD_ICON;
    }
    else {
      return isOptional ? OPTIONAL_METHOD_ICON : METHOD_ICON;
    }
  }

  private static Icon createStaticMethodIcon(boolean isOptional) {
    // Layer 0 is painted first and layer 1 on top of it, so the static mark covers the method
    // icon.
    final LayeredIcon staticIcon = new LayeredIcon(2);
    staticIcon.setIcon(isOptional ? OPTIONAL_METHOD_ICON : METHOD_ICON, 0);
    staticIcon.setIcon(STATIC_MARK_ICON, 1);
    return staticIcon;
  }
}
