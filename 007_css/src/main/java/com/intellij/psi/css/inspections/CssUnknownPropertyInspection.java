/*
 * Reports CSS declarations whose property name has no descriptor, unless the name is
 * vendor-specific and vendor names are set to be ignored, is in the enabled custom-property list,
 * or is src inside a font-face rule. buildVisitor gives each element to UnknownPropertyVisitor,
 * which uses isMatchingElement to find the name element of a descriptor-less declaration, picks
 * the built-in quick fix and then adds the fixes offered by every registered descriptor provider.
 * The options panel and the vendor quick fix both write the public setting fields directly. The
 * custom list holds lower-case names, is rebuilt from scratch on each edit of the options text
 * field, and is shown comma-joined.
 */
package com.intellij.psi.css.inspections;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ModifiableModel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.JDOMExternalizableStringList;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.FieldPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssUnknownPropertyInspection extends CssBaseInspection {
  private static final Logger LOG = Logger.getInstance("com.intellij.psi.css.inspections.CssUnknownPropertyInspection");
  @NonNls public static final String SHORT_NAME = "CssUnknownProperty";
  /**
   * The custom list is consulted only while this is true; addCustomPropertyName switches it on.
   */
  public boolean myCustomPropertiesEnabled;
  public boolean myIgnoreVendorSpecificProperties;
  /**
   * Entries are kept lower case by reparseProperties and addCustomPropertyName. Each text edit
   * replaces this object, so a reference taken earlier from getCustomPropertiesList keeps the old
   * contents.
   */
  public JDOMExternalizableStringList myCustomPropertiesList = new JDOMExternalizableStringList();

  /**
   * Both checkboxes are rebuilt on each createOptionsPanel call, and each one is read back only
   * inside its own listener.
   */
  private JCheckBox myIgnoreVendorSpecificPropertiesCheckBox;
  private JCheckBox myCheckBox;

  public CssUnknownPropertyInspection() {
  }

  /**
   * The given list becomes the custom list itself, not a copy, so both references share changes
   * until the next reparse replaces it.
   */
  CssUnknownPropertyInspection(JDOMExternalizableStringList customPropertiesList) {
    myCustomPropertiesList = customPropertiesList;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.unknown.property");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new UnknownPropertyVisitor(holder);
  }

  @Nullable
  public JComponent createOptionsPanel() {
    final JPanel result = new JPanel(new BorderLayout());
    final JPanel internalPanel = new JPanel();
    internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));
    result.add(internalPanel, BorderLayout.SOUTH);

    final FieldPanel additionalAttributesPanel =
      new FieldPanel(null, CssBundle.message("css.inspections.custom.properties.title"), null, null);
    // Each change reparses the whole trimmed text, so the list always mirrors the field's full
    // contents.
    additionalAttributesPanel.getTextField().getDocument().addDocumentListener(
      new DocumentAdapter() {
        protected void textChanged(final DocumentEvent event) {
          final Document document = event.getDocument();

          try {
            final String textString = document.getText(0, document.getLength());
            if (textString != null) reparseProperties(textString.trim());
          }
          catch (BadLocationException e) {
            // On a bad range the list keeps its last parsed value.
            LOG.error(e);
          }
        }
      }
    );
    myIgnoreVendorSpecificPropertiesCheckBox = new JCheckBox(CssBundle.message("css.inspections.vendor.specific.checkbox.label"));
    myIgnoreVendorSpecificPropertiesCheckBox.setSelected(myIgnoreVendorSpecificProperties);
    myIgnoreVendorSpecificPropertiesCheckBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          final boolean selected = myIgnoreVendorSpecificPropertiesCheckBox.isSelected();

          if (selected != myIgnoreVendorSpecificProperties) {
            myIgnoreVendorSpecificProperties = selected;
          }
        }
      }
    );

    myCheckBox = new JCheckBox(CssBundle.message("css.inspections.custom.checkbox.label"));
    myCheckBox.setSelected(myCustomPropertiesEnabled);
    myCheckBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          final boolean selected = myCheckBox.isSelected();

          if (selected != myCustomPropertiesEnabled) {
            myCustomPropertiesEnabled = selected;
            // The text field is editable only while custom properties are enabled.
            additionalAttributesPanel.setEnabled(myCustomPropertiesEnabled);
          }
        }
      }
    );

    internalPanel.add(myIgnoreVendorSpecificPropertiesCheckBox);
    internalPanel.add(myCheckBox);
    internalPanel.add(additionalAttributesPanel);
    // Width is fixed at 150 while the height stays at its preferred value.
    additionalAttributesPanel.setPreferredSize(new Dimension(150, additionalAttributesPanel.getPreferredSize().height));
    additionalAttributesPanel.setEnabled(myCustomPropertiesEnabled);
    // The listener is already attached, so filling the field can run reparseProperties; the
    // comma-joined text parses back to the same names.
    additionalAttributesPanel.setText(createPropertiesString());
    return result;
  }

  /**
   * Joins the names with commas and no spaces, e.g. [foo, bar] becomes "foo,bar"; an empty list
   * gives an empty string.
   */
  private String createPropertiesString() {
    final StringBuffer result = new StringBuffer();

    for (final String o : myCustomPropertiesList) {
      if (result.length() == 0) {
        result.append(o);
      }
      else {
        result.append(',');
        result.append(o);
      }
    }

    return result.toString();
  }

  /**
   * Only the argument is lower-cased, so the lookup is case-insensitive only because stored
   * entries are already lower case.
   */
  boolean isCustomProperty(@NotNull final String id) {
    return myCustomPropertiesList.contains(id.toLowerCase());
  }

  public boolean isIgnoreVendorSpecificProperties() {
    return myIgnoreVendorSpecificProperties;
  }

  public boolean isCustomPropertiesEnabled() {
    return myCustomPropertiesEnabled;
  }
  JDOMExternalizableStringList getCustomPropertiesList() {
    return myCustomPropertiesList;
  }

  /**
   * Splits on commas, lower-cases and trims each token. For example "Foo, bar,,baz" gives [foo,
   * bar, baz]; StringTokenizer skips the empty gap between the two commas.
   */
  private void reparseProperties(@NotNull final String newValue) {
    myCustomPropertiesList = new JDOMExternalizableStringList();
    final StringTokenizer tokenizer = new StringTokenizer(newValue, ",");

    while (tokenizer.hasMoreTokens()) {
      myCustomPropertiesList.add(tokenizer.nextToken().toLowerCase().trim());
    }
  }

  /**
   * Trims and lower-cases the name, skips it if it is already listed, and turns custom properties
   * on so the new entry takes effect.
   */
  public void addCustomPropertyName(@NotNull final String id) {
    final String lowercaseId = id.trim().toLowerCase();

    if (!isCustomProperty(lowercaseId)) myCustomPropertiesList.add(lowercaseId);
    if (!isCustomPropertiesEnabled()) myCustomPropertiesEnabled = true;
  }

  /**
   * True for an element of a declaration, other than that declaration's first child, when the
   * first child is an unknown property name.
   */
  public static boolean isValueForMatchingElement(final PsiElement element) {
    final CssDeclaration declaration = CssUtil.getDeclaration(element);

    if (declaration != null) {
      final PsiElement child = declaration.getFirstChild();

      return child != element && isMatchingElement(child);
    }
    return false;
  }

  /**
   * Error and outer-language elements are rejected before the parent is examined.
   */
  public static boolean isMatchingElement(final PsiElement element) {
    if (element instanceof PsiErrorElement) return false;
    if (element instanceof OuterLanguageElement) return false;
    final PsiElement parent = element.getParent();

    // Only the declaration's first child, its property name, can match, and only when the
    // declaration has no descriptor.
    if (parent instanceof CssDeclaration && parent.getFirstChild() == element) {
      return (((CssDeclaration)parent).getDescriptor() == null);
    }
    return false;
  }

  private class UnknownPropertyVisitor extends CssElementVisitor {
    private final ProblemsHolder myHolder;

    public UnknownPropertyVisitor(final ProblemsHolder holder) {
      myHolder = holder;
    }

    public void visitElement(PsiElement element) {
      // Only property-name elements of declarations with no descriptor get past this check.
      if (!isMatchingElement(element)) return;
      if (!isSuitableElement(element)) return;
      final PsiElement leaf = PsiTreeUtil.prevLeaf(element);
      // Names directly preceded by a leaf of another language are not reported.
      if (leaf != null && leaf.getLanguage() != CssFileType.INSTANCE.getLanguage()) return;
      // The cast holds because isMatchingElement required the parent to be a CssDeclaration.
      final CssDeclaration decl = (CssDeclaration)element.getParent();
      final String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(decl);
      final List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
      boolean reportError = false;

      // Vendor-specific names are reported only when they are not ignored, and the custom list and
      // the font-face rule are never checked for them.
      if (CssElementDescriptorFactory.isVendorSpecificElement(propertyName)) {
        if (!isIgnoreVendorSpecificProperties()) {
          fixes.add(
            new CssIgnoreVendorSpecificPropertiesQuickFix()
          );
          reportError = true;
        }
      }
      else if (
        (!isCustomPropertiesEnabled() ||
         !isCustomProperty(propertyName)) &&
        !isToIgnore(propertyName, decl)
      ) {
        // Reached when custom properties are off or the name is not listed, and the name is not
        // src inside a font-face rule. For example, a declaration named foo with the list off is
        // reported with the built-in add-property fix.
        fixes.add(new CssUnknownPropertyIntentionAction(propertyName));
        reportError = true;
      }

      if (reportError) {
        // Providers are asked only once a report is certain, so they can add fixes but cannot stop
        // the report.
        final CssElementDescriptorProvider[] providers =
          CssElementDescriptorProvider.EP_NAME.getExtensions();
        for (CssElementDescriptorProvider provider : providers) {
          final LocalQuickFix[] quickFixes =
            provider.getQuickFixesForUnknownProperty(propertyName, decl, myHolder.isOnTheFly());
          fixes.addAll(Arrays.asList(quickFixes));
        }
        // The problem is anchored on the property name element, not on the whole declaration.
        myHolder.registerProblem(
          element,
          CssBundle.message("css.inspections.unknown.message", propertyName),
          ProblemHighlightType.LIKE_UNKNOWN_SYMBOL,
          fixes.toArray(new LocalQuickFix[fixes.size()]));
      }
    }

    /**
     * Exempts only the exact name src inside a font-face rule; a null name or declaration is never
     * exempt.
     */
    private boolean isToIgnore(final String propertyName, final CssDeclaration decl) {
      return propertyName != null && decl != null &&
        "src".equals(propertyName) &&
        CssUtil.isInsideFontFace(decl);
    }
  }

  /**
   * Turns on ignoring of vendor-specific properties in the project's inspection profile.
   */
  private static class CssIgnoreVendorSpecificPropertiesQuickFix implements LocalQuickFix {
    @NotNull
    public String getName() {
      return CssBundle.message("css.unknown.vendor.property.fix.name");
    }

    @NotNull
    public String getFamilyName() {
      return getName();
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // The change is made on a modifiable copy of the current project profile and takes effect
      // only when it is committed.
      final ModifiableModel inspectionModel =
        InspectionProjectProfileManager.getInstance(project)
          .getInspectionProfile()
          .getModifiableModel();
      final LocalInspectionToolWrapper toolWrapper =
        (LocalInspectionToolWrapper) inspectionModel.getInspectionTool(SHORT_NAME, descriptor.getPsiElement());
      // The flag is set on the instance held by the profile, not on the instance that reported the
      // problem.
      final CssUnknownPropertyInspection embeddedCssInspection = (CssUnknownPropertyInspection) toolWrapper.getTool();

      embeddedCssInspection.myIgnoreVendorSpecificProperties = true;
      inspectionModel.isProperSetting(HighlightDisplayKey.find(SHORT_NAME));

      try {
        inspectionModel.commit();
      }
      catch (IOException e) {
        // If the commit fails, the error is shown in a dialog, but the flag set above on the tool
        // instance stays true.
        Messages.showErrorDialog(project, e.getMessage(), CommonBundle.getErrorTitle());
      }
    }
  }
}
