package com.intellij.lang.javascript.jslint;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.UnfairLocalInspectionTool;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import gnu.trove.THashSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSLintValidationInspection extends JSInspection implements UnfairLocalInspectionTool {
    public boolean useJSHint = true;
    public int maxErrors = 50;
    public int indentation = 4;
    public String predefines = "";
    public boolean assumeConsole;
    public boolean assumeBrowser;
    public boolean assumeNodeJS;
    public boolean assumeRhino;
    public boolean assumeWindows;
    public boolean stopOnFirstError;
    public boolean tolerateBitwiseOperators;
    public boolean tolerateDebuggerStatements;
    public boolean tolerateES5Syntax;
    public boolean tolerateEval;
    public boolean tolerateUnfilteredForIn;
    public boolean tolerateUncapitalizedConstructors;
    public boolean tolerateIncrementAndDecrement;
    public boolean tolerateAnyCharInRegExp;
    public boolean tolerateMissingUseStrict;
    public boolean tolerateInefficientSubscripting;
    public boolean tolerateMessyWhiteSpace;
    public boolean tolerateInaxactComparison;
    public boolean tolerateMisorderedDefinitions;
    public boolean tolerateManyVarStatements;

    // Marker: boolean fields declared after this one (up to the next marker) are JSLint-only options
    private final boolean jslintOptionsStart = true;
    public boolean assumeYUIWidget;
    public boolean safeSubset;
    public boolean verifyADsafe;
    public boolean tolerateTypeConfusion;
    public boolean tolerateContinue;
    public boolean tolerateDanglingUnderscoreIn;
    public boolean tolerateUnusedParameters;
    public boolean tolerateCSSWorkarounds;
    public boolean tolerateHTMLCase;
    public boolean tolerateHTMLEventHandlers;
    public boolean tolerateHTMLFragments;

    // Marker: boolean fields declared after this one are JSHint-only options
    private final boolean jshintOptionsStart = true;
    public boolean assumeJQuery;
    public boolean assumeDoJo;
    public boolean assumePrototypeJS;
    public boolean assumeMooTools;
    public boolean assumeCouchDB;
    public boolean tolerateASI;
    public boolean tolerateBoss;
    public boolean tolerateCurly;
    public boolean tolerateEqNull;
    public boolean tolerateImmed;
    public boolean tolerateLaxBreak;
    public boolean tolerateNoArg;
    public boolean tolerateNoEmpty;
    public boolean tolerateNoNew;

    private final Set<String> jslintSpecificOptions;
    private final Set<String> jshintSpecificOptions;

    public JSLintValidationInspection() {
        Set<String> jslintSpecificOptions = null;
        Set<String> jshintSpecificOptions = null;
        for (Field f : getClass().getDeclaredFields()) {
            if ("boolean".equals(f.getType().getName())) {
                final String fieldName = f.getName();
                if ("jslintOptionsStart".equals(fieldName)) {
                    jslintSpecificOptions = new THashSet<>();
                } else if ("jshintOptionsStart".equals(fieldName)) {
                    jshintSpecificOptions = new THashSet<>();
                } else if (jslintSpecificOptions != null || jshintSpecificOptions != null) {
                    if (jshintSpecificOptions != null) {
                        jshintSpecificOptions.add(fieldName);
                    } else {
                        jslintSpecificOptions.add(fieldName);
                    }
                }
            }
        }
        this.jslintSpecificOptions = jslintSpecificOptions;
        this.jshintSpecificOptions = jshintSpecificOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PsiElementVisitor createVisitor(final ProblemsHolder holder, final LocalInspectionToolSession session) {
        return new JSElementVisitor();
    }

    /**
     * {@inheritDoc}
     */
    @Nls
    @NotNull
    public String getDisplayName() {
        return JSBundle.message("js.jslint.validation.inspection.name");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }

    public JComponent createOptionsPanel() {
        final JSLintValidationOptions options = new JSLintValidationOptions(this);
        final JPanel topLevelPanel = options.myTopLevelPanel;
        final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(topLevelPanel);
        final JPanel wrapper = new JPanel(new BorderLayout());

        wrapper.add(scrollPane, BorderLayout.CENTER);
        final Component view = scrollPane.getViewport().getView();
        FontMetrics fontMetrics = view.getFontMetrics(view.getFont());
        int width = fontMetrics.charWidth('m') * 25;

        scrollPane.setPreferredSize(new Dimension(width, 20 * fontMetrics.getHeight()));

        return wrapper;
    }

    String buildOptions() {
        String opts = "";

        opts = addOption(opts, "devel", assumeConsole);
        opts = addOption(opts, "browser", assumeBrowser);
        opts = addOption(opts, "node", assumeNodeJS);
        opts = addOption(opts, "rhino", assumeRhino);
        opts = addOption(opts, useJSHint ? "wsh" : "windows", assumeWindows);
        opts = addOption(opts, "bitwise", tolerateBitwiseOperators);
        opts = addOption(opts, "debug", tolerateDebuggerStatements);
        opts = addOption(opts, "evil", tolerateEval);
        opts = addOption(opts, "forin", tolerateUnfilteredForIn);
        opts = addOption(opts, "newcap", tolerateUncapitalizedConstructors);
        opts = addOption(opts, "nomen", tolerateDanglingUnderscoreIn);
        opts = addOption(opts, "maxerr", maxErrors);
        opts = addOption(opts, "passfail", stopOnFirstError);
        opts = addOption(opts, "plusplus", tolerateIncrementAndDecrement);
        opts = addOption(opts, "regexp", tolerateAnyCharInRegExp);
        opts = addOption(opts, "sub", tolerateInefficientSubscripting);
        opts = addOption(opts, "white", tolerateMessyWhiteSpace);

        if (!StringUtil.isEmpty(predefines)) {
            opts = addOption(opts, "predef", predefines.replace(',', '^'));
        }

        opts = addOption(opts, useJSHint ? "strict" : "sloppy", useJSHint ? !tolerateMissingUseStrict : tolerateMissingUseStrict);
        opts = addOption(opts, "es5", tolerateES5Syntax);
        opts = addOption(opts, "indent", indentation);
        opts = addOption(opts, useJSHint ? "eqeqeq" : "eqeq", useJSHint ? !tolerateInaxactComparison : tolerateInaxactComparison);
        opts = addOption(opts, useJSHint ? "onevar" : "vars", useJSHint ? !tolerateManyVarStatements : tolerateManyVarStatements);
        opts = addOption(opts, "undef", tolerateMisorderedDefinitions);

        //JSHint options
        if (useJSHint) {
            opts = addOption(opts, "jquery", assumeJQuery);
            opts = addOption(opts, "prototypejs", assumePrototypeJS);
            opts = addOption(opts, "mootools", assumeMooTools);
            opts = addOption(opts, "dojo", assumeDoJo);
            opts = addOption(opts, "couch", assumeCouchDB);
            opts = addOption(opts, "asi", tolerateASI);
            opts = addOption(opts, "boss", tolerateBoss);
            opts = addOption(opts, "curly", tolerateCurly);
            opts = addOption(opts, "eqnull", tolerateEqNull);
            opts = addOption(opts, "immed", tolerateImmed);
            opts = addOption(opts, "laxbreak", tolerateLaxBreak);
            opts = addOption(opts, "noarg", tolerateNoArg);
            opts = addOption(opts, "noempty", tolerateNoEmpty);
            opts = addOption(opts, "nonew", tolerateNoNew);
        }
        //JSLint options
        else {
            opts = addOption(opts, "widget", assumeYUIWidget);
            opts = addOption(opts, "safe", safeSubset);
            opts = addOption(opts, "adsafe", verifyADsafe);
            opts = addOption(opts, "confusion", tolerateTypeConfusion);
            opts = addOption(opts, "continue", tolerateContinue);
            opts = addOption(opts, "unparam", tolerateUnusedParameters);
            opts = addOption(opts, "css", tolerateCSSWorkarounds);
            opts = addOption(opts, "cap", tolerateHTMLCase);
            opts = addOption(opts, "on", tolerateHTMLEventHandlers);
            opts = addOption(opts, "fragment", tolerateHTMLFragments);
        }


        return opts;
    }

    private static String addOption(String opts, final String optName, final Object optValue) {
        if (opts.length() > 0) {
            opts += ",";
        }
        opts += optName + ":" + optValue;
        return opts;
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    private static class JSLintValidationOptions {
        private final JSLintValidationInspection myInspection;

        private JPanel myTopLevelPanel;
        private JCheckBox myAssumeConsoleCheckBox;
        private JTextField myIndent;
        private JTextField myMaxErrors;
        private JCheckBox myAssumeBrowserCheckBox;
        private JCheckBox myAssumeNodeJSCheckBox;
        private JCheckBox myAssumeRhinoCheckBox;
        private JCheckBox myAssumeYUIWidgetCheckBox;
        private JCheckBox myAssumeWindowsCheckBox;
        private JCheckBox myStopOnFirstErrorCheckBox;
        private JCheckBox mySafeSubsetCheckBox;
        private JCheckBox myVerifyADsafeCheckBox;
        private JCheckBox myTolerateBitwiseOperatorsCheckBox;
        private JCheckBox myTolerateTypeConfusionCheckBox;
        private JCheckBox myTolerateContinueCheckBox;
        private JCheckBox myTolerateDebuggerStatementsCheckBox;
        private JCheckBox myTolerateInaxactComparisonCheckBox;
        private JCheckBox myTolerateES5SyntaxCheckBox;
        private JCheckBox myTolerateEvalCheckBox;
        private JCheckBox myTolerateUnfilteredForInCheckBox;
        private JCheckBox myTolerateUncapitalizedConstructorsCheckBox;
        private JCheckBox myTolerateDanglingUnderscoreInCheckBox;
        private JCheckBox myTolerateIncrementAndDecrementCheckBox;
        private JTextField myPredefines;
        private JCheckBox myTolerateAnyCharInRegExpCheckBox;
        private JCheckBox myTolerateMisorderedDefinitionsCheckBox;
        private JCheckBox myTolerateUnusedParametersCheckBox;
        private JCheckBox myTolerateMissingUseStrictCheckBox;
        private JCheckBox myTolerateInefficientSubscriptingCheckBox;
        private JCheckBox myTolerateManyVarStatementsCheckBox;
        private JCheckBox myTolerateMessyWhiteSpaceCheckBox;
        private JCheckBox myTolerateCSSWorkaroundsCheckBox;
        private JCheckBox myTolerateHTMLCaseCheckBox;
        private JCheckBox myTolerateHTMLEventHandlersCheckBox;
        private JCheckBox myTolerateHTMLFragmentsCheckBox;
        private JCheckBox myUseJSHintCheckBox;
        private JCheckBox myAssumeJQueryCheckBox;
        private JCheckBox myAssumeCouchDBCheckBox;
        private JCheckBox myAssumeDoJoCheckBox;
        private JCheckBox myAssumeMooToolsCheckBox;
        private JCheckBox myAssumePrototypeJSCheckBox;
        private JCheckBox myTolerateASICheckBox;
        private JCheckBox myTolerateBossCheckBox;
        private JCheckBox myTolerateCurlyCheckBox;
        private JCheckBox myTolerateEqNullCheckBox;
        private JCheckBox myTolerateImmedCheckBox;
        private JCheckBox myTolerateLaxBreakCheckBox;
        private JCheckBox myTolerateNoArgCheckBox;
        private JCheckBox myTolerateNoEmptyCheckBox;
        private JCheckBox myTolerateNoNewCheckBox;

        public JSLintValidationOptions(final JSLintValidationInspection inspection) {
            myInspection = inspection;
            $$$setupUI$$$();
            // the form's texts stand over the numbers the fields were made with: show the inspection's
            myIndent.setText(String.valueOf(inspection.indentation));
            myMaxErrors.setText(String.valueOf(inspection.maxErrors));
            final JPanel panel = myTopLevelPanel;
            panel.getUI();

            myUseJSHintCheckBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    final boolean jshint = myUseJSHintCheckBox.isSelected();
                    try {
                        for (Field f : myInspection.getClass().getFields()) {
                            if ("boolean".equals(f.getType().getName())) {
                                final String fieldName = f.getName();
                                if (myInspection.jshintSpecificOptions.contains(fieldName)) {
                                    getCheckBox(fieldName).setEnabled(jshint);
                                } else if (myInspection.jslintSpecificOptions.contains(fieldName)) {
                                    getCheckBox(fieldName).setEnabled(!jshint);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        throw new RuntimeException(e1);
                    }
                }
            });

            for (Field f : inspection.getClass().getFields()) {
                if ("boolean".equals(f.getType().getName())) {
                    int modifiers = f.getModifiers();
                    if (!Modifier.isFinal(modifiers)) {
                        final String fieldName = f.getName();
                        try {
                            final JCheckBox checkBoxName = getCheckBox(fieldName);

                            MultipleCheckboxOptionsPanel.initAndConfigureCheckbox(myInspection, fieldName, checkBoxName);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }

        private JCheckBox getCheckBox(final String fieldName) throws IllegalAccessException, NoSuchFieldException {
            return (JCheckBox) getClass().getDeclaredField("my" + StringUtil.toTitleCase(fieldName) + "CheckBox").get(this);
        }

        private void createUIComponents() {
            myIndent = SingleIntegerFieldOptionsPanel.createIntegerFieldTrackingValue(myInspection, "indentation", 2);
            myMaxErrors = SingleIntegerFieldOptionsPanel.createIntegerFieldTrackingValue(myInspection, "maxErrors", 4);
            myPredefines = new JTextField(myInspection.predefines != null ? myInspection.predefines : "");
            myPredefines.getDocument().addDocumentListener(new DocumentAdapter() {
                protected void textChanged(final DocumentEvent e) {
                    myInspection.predefines = myPredefines.getText();
                }
            })
            ;
        }

        /**
         * Method generated by IntelliJ IDEA GUI Designer
         * >>> IMPORTANT!! <<<
         * DO NOT edit this method OR call it in your code!
         *
         * @noinspection ALL
         */
        private void $$$setupUI$$$() {
            createUIComponents();
            final JPanel panel1 = new JPanel();
            this.myTopLevelPanel = panel1;
            panel1.setLayout(new GridLayoutManager(26, 2, new Insets(0, 0, 0, 0), -1, -1));
            panel1.setOpaque(true);
            final Spacer spacer1 = new Spacer();
            panel1.add(spacer1, new GridConstraints(25, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
            final JPanel panel2 = new JPanel();
            panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
            panel1.add(panel2, new GridConstraints(23, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            final JLabel label1 = new JLabel();
            label1.setText("Maximum number of errors:");
            panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
            final Spacer spacer2 = new Spacer();
            panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            final JTextField textField1 = this.myMaxErrors;
            textField1.setText("50");
            panel2.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(50, -1), null));
            final JPanel panel3 = new JPanel();
            panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
            panel1.add(panel3, new GridConstraints(24, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            final JLabel label2 = new JLabel();
            label2.setText("Predefined (, separated)");
            panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
            final Spacer spacer3 = new Spacer();
            panel3.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            final JTextField textField2 = this.myPredefines;
            panel3.add(textField2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null));
            final JCheckBox checkBox1 = new JCheckBox();
            this.myTolerateBitwiseOperatorsCheckBox = checkBox1;
            checkBox1.setText("Tolerate bitwise operators");
            panel1.add(checkBox1, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox2 = new JCheckBox();
            this.myTolerateDebuggerStatementsCheckBox = checkBox2;
            checkBox2.setText("Tolerate debugger statements");
            panel1.add(checkBox2, new GridConstraints(11, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox3 = new JCheckBox();
            this.myTolerateEvalCheckBox = checkBox3;
            checkBox3.setText("Tolerate eval");
            panel1.add(checkBox3, new GridConstraints(15, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox4 = new JCheckBox();
            this.myTolerateUnfilteredForInCheckBox = checkBox4;
            checkBox4.setText("Tolerate unfiltered \"for in\"");
            panel1.add(checkBox4, new GridConstraints(16, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox5 = new JCheckBox();
            this.myTolerateUncapitalizedConstructorsCheckBox = checkBox5;
            checkBox5.setText("Tolerate uncapitalized constructors");
            panel1.add(checkBox5, new GridConstraints(17, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox6 = new JCheckBox();
            this.myTolerateIncrementAndDecrementCheckBox = checkBox6;
            checkBox6.setText("Tolerate ++ and --");
            panel1.add(checkBox6, new GridConstraints(18, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox7 = new JCheckBox();
            this.myTolerateHTMLCaseCheckBox = checkBox7;
            checkBox7.setText("Tolerate HTML case");
            panel1.add(checkBox7, new GridConstraints(22, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox8 = new JCheckBox();
            this.myTolerateCSSWorkaroundsCheckBox = checkBox8;
            checkBox8.setText("Tolerate CSS workarounds");
            panel1.add(checkBox8, new GridConstraints(21, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox9 = new JCheckBox();
            this.myTolerateManyVarStatementsCheckBox = checkBox9;
            checkBox9.setText("Tolerate many var statements per function");
            panel1.add(checkBox9, new GridConstraints(20, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox10 = new JCheckBox();
            this.myTolerateMissingUseStrictCheckBox = checkBox10;
            checkBox10.setText("Tolerate missing 'use strict' pragma");
            panel1.add(checkBox10, new GridConstraints(19, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox11 = new JCheckBox();
            this.myTolerateASICheckBox = checkBox11;
            checkBox11.setText("Tolerate automatic semicolon insertion");
            panel1.add(checkBox11, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox12 = new JCheckBox();
            this.myTolerateBossCheckBox = checkBox12;
            checkBox12.setText("Tolerate assignments in conditionals of if, while or for");
            panel1.add(checkBox12, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox13 = new JCheckBox();
            this.myTolerateCurlyCheckBox = checkBox13;
            checkBox13.setText("Require use block as body for if, for or while");
            panel1.add(checkBox13, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox14 = new JCheckBox();
            this.myTolerateLaxBreakCheckBox = checkBox14;
            checkBox14.setText("Validate line breaks");
            panel1.add(checkBox14, new GridConstraints(13, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox15 = new JCheckBox();
            this.myTolerateNoArgCheckBox = checkBox15;
            checkBox15.setText("Prohibit usage of arguments");
            panel1.add(checkBox15, new GridConstraints(14, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox16 = new JCheckBox();
            this.myAssumeCouchDBCheckBox = checkBox16;
            checkBox16.setText("Assume CouchDB");
            panel1.add(checkBox16, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox17 = new JCheckBox();
            this.myAssumeDoJoCheckBox = checkBox17;
            checkBox17.setText("Assume DoJo");
            panel1.add(checkBox17, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox18 = new JCheckBox();
            this.myAssumeJQueryCheckBox = checkBox18;
            checkBox18.setText("Assume JQuery");
            panel1.add(checkBox18, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox19 = new JCheckBox();
            this.myAssumeMooToolsCheckBox = checkBox19;
            checkBox19.setText("Assume MooTools");
            panel1.add(checkBox19, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox20 = new JCheckBox();
            this.myAssumePrototypeJSCheckBox = checkBox20;
            checkBox20.setText("Assume PrototypeJS");
            panel1.add(checkBox20, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox21 = new JCheckBox();
            this.myAssumeWindowsCheckBox = checkBox21;
            checkBox21.setText("Assume Windows");
            panel1.add(checkBox21, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox22 = new JCheckBox();
            this.myVerifyADsafeCheckBox = checkBox22;
            checkBox22.setText("Verify ADsafe");
            panel1.add(checkBox22, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox23 = new JCheckBox();
            this.myTolerateTypeConfusionCheckBox = checkBox23;
            checkBox23.setText("Tolerate type confusion");
            panel1.add(checkBox23, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox24 = new JCheckBox();
            this.myTolerateContinueCheckBox = checkBox24;
            checkBox24.setText("Tolerate continue");
            panel1.add(checkBox24, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox25 = new JCheckBox();
            this.myTolerateInaxactComparisonCheckBox = checkBox25;
            checkBox25.setText("Tolerate == and !=");
            panel1.add(checkBox25, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox26 = new JCheckBox();
            this.myTolerateEqNullCheckBox = checkBox26;
            checkBox26.setText("Tolerate == with null");
            panel1.add(checkBox26, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox27 = new JCheckBox();
            this.myTolerateImmedCheckBox = checkBox27;
            checkBox27.setText("Require immediate invokations in parens");
            panel1.add(checkBox27, new GridConstraints(11, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox28 = new JCheckBox();
            this.myTolerateDanglingUnderscoreInCheckBox = checkBox28;
            checkBox28.setText("Tolerate dangling _ in identifiers");
            panel1.add(checkBox28, new GridConstraints(12, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox29 = new JCheckBox();
            this.myTolerateNoNewCheckBox = checkBox29;
            checkBox29.setText("Prohibit use constructors for side effects");
            panel1.add(checkBox29, new GridConstraints(13, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox30 = new JCheckBox();
            this.myTolerateNoEmptyCheckBox = checkBox30;
            checkBox30.setText("Prohibit empty blocks");
            panel1.add(checkBox30, new GridConstraints(14, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox31 = new JCheckBox();
            this.myTolerateAnyCharInRegExpCheckBox = checkBox31;
            checkBox31.setText("Tolerate . and [^...] in /RegExp/");
            panel1.add(checkBox31, new GridConstraints(15, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox32 = new JCheckBox();
            this.myTolerateMisorderedDefinitionsCheckBox = checkBox32;
            checkBox32.setText("Tolerate misordered definitions");
            panel1.add(checkBox32, new GridConstraints(16, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox33 = new JCheckBox();
            this.myTolerateUnusedParametersCheckBox = checkBox33;
            checkBox33.setText("Tolerate unused parameters");
            panel1.add(checkBox33, new GridConstraints(17, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox34 = new JCheckBox();
            this.myTolerateMessyWhiteSpaceCheckBox = checkBox34;
            checkBox34.setText("Tolerate messy white space");
            panel1.add(checkBox34, new GridConstraints(18, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox35 = new JCheckBox();
            this.myTolerateInefficientSubscriptingCheckBox = checkBox35;
            checkBox35.setText("Tolerate inefficient subscripting");
            panel1.add(checkBox35, new GridConstraints(19, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox36 = new JCheckBox();
            this.myStopOnFirstErrorCheckBox = checkBox36;
            checkBox36.setText("Stop on first error");
            panel1.add(checkBox36, new GridConstraints(20, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox37 = new JCheckBox();
            this.myTolerateHTMLEventHandlersCheckBox = checkBox37;
            checkBox37.setText("Tolerate HTML event handlers");
            panel1.add(checkBox37, new GridConstraints(21, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox38 = new JCheckBox();
            this.myTolerateHTMLFragmentsCheckBox = checkBox38;
            checkBox38.setText("Tolerate HTML fragments");
            panel1.add(checkBox38, new GridConstraints(22, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JPanel panel4 = new JPanel();
            panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
            panel1.add(panel4, new GridConstraints(23, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            final JLabel label3 = new JLabel();
            label3.setText("Identation:");
            panel4.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
            final Spacer spacer4 = new Spacer();
            panel4.add(spacer4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            final JTextField textField3 = this.myIndent;
            textField3.setText("4");
            panel4.add(textField3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, new Dimension(50, -1), null));
            final JCheckBox checkBox39 = new JCheckBox();
            this.mySafeSubsetCheckBox = checkBox39;
            checkBox39.setText("Safe Subset");
            panel1.add(checkBox39, new GridConstraints(12, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox40 = new JCheckBox();
            this.myAssumeYUIWidgetCheckBox = checkBox40;
            checkBox40.setText("Assume a Yahoo Widget");
            panel1.add(checkBox40, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox41 = new JCheckBox();
            this.myAssumeRhinoCheckBox = checkBox41;
            checkBox41.setText("Assume Rhino");
            panel1.add(checkBox41, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox42 = new JCheckBox();
            this.myAssumeNodeJSCheckBox = checkBox42;
            checkBox42.setText("Assume Node.js");
            panel1.add(checkBox42, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox43 = new JCheckBox();
            this.myTolerateES5SyntaxCheckBox = checkBox43;
            checkBox43.setText("Accept ES5 syntax");
            panel1.add(checkBox43, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox44 = new JCheckBox();
            this.myAssumeBrowserCheckBox = checkBox44;
            checkBox44.setText("Assume a browser");
            panel1.add(checkBox44, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox45 = new JCheckBox();
            this.myAssumeConsoleCheckBox = checkBox45;
            checkBox45.setText("Assume console, alert, ...");
            panel1.add(checkBox45, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JCheckBox checkBox46 = new JCheckBox();
            this.myUseJSHintCheckBox = checkBox46;
            checkBox46.setText("Use JSHint instead of JSLint");
            checkBox46.setMnemonic('H');
            checkBox46.setDisplayedMnemonicIndex(6);
            checkBox46.setSelected(false);
            panel1.add(checkBox46, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            label1.setLabelFor(textField1);
            label2.setLabelFor(textField2);
            label3.setLabelFor(textField3);
        }

        /**
         * @noinspection ALL
         */
        public JComponent $$$getRootComponent$$$() {
            return myTopLevelPanel;
        }
    }
}
