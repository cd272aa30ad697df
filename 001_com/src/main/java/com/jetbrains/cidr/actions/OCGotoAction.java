/*
 * Represents a named navigation choice over a list of OC symbols, with an optional icon and
 * tooltip for each entry. Subclasses compute the symbols in evaluateTargets. getTargets caches
 * that list and recomputes it only when the PSI out-of-code-block modification count changes.
 * navigate jumps straight to a single target; otherwise it shows a popup of the symbols'
 * definitions and draws each row with the icon and tooltip for its index.
 */
package com.jetbrains.cidr.actions;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.awt.RelativePoint;
import com.jetbrains.objc.symbols.OCSymbol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public abstract class OCGotoAction {
  private Project myProject;
  protected String myName;
  protected Icon myIcon;
  /**
   * Cached result of evaluateTargets. It is null until first computed, and also whenever
   * evaluateTargets returns null, which makes every call recompute it.
   */
  protected List<? extends OCSymbol> myTargets;
  /**
   * Modification count seen when myTargets was last computed.
   */
  private long myModificationCounter;
  protected List<Icon> mySpecialIcons;
  protected List<String> myTooltips;

  /**
   * Sets only the project, leaving the name and icon null, and fills the cache at once through
   * getTargets, so evaluateTargets runs during construction.
   */
  public OCGotoAction(Project project) {
    myProject = project;
    getTargets();
  }

  public OCGotoAction(Project project, String name, Icon icon) {
    this(project, name, icon, null, null);
  }

  /**
   * Create goto action.
   * @param project current project
   * @param name name (used as the popup title and as the default tooltip)
   * @param icon default icon
   * @param specialIcons separate icons per target (the default icon is used where absent)
   * @param tooltips separate tooltips per target (the name is used where absent)
   */
  public OCGotoAction(Project project, String name, Icon icon, @Nullable List<Icon> specialIcons, @Nullable List<String> tooltips) {
    myProject = project;
    myName = name;
    myIcon = icon;
    mySpecialIcons = specialIcons;
    myTooltips = tooltips;
  }

  public Icon getIcon() {
    return myIcon;
  }

  /**
   * Index i is the popup row; a null list or a null entry at i falls back to the default icon. A
   * non-null list needs an entry for every row index.
   */
  public Icon getIcon(int i) {
    final Icon result = mySpecialIcons != null? mySpecialIcons.get(i) : null;
    return result != null? result : getIcon();
  }

  public String getTooltip(int i) {
    // As with icons, a null list or a null entry falls back to the action name, and a non-null
    // list needs an entry for every row.
    final String result = myTooltips != null? myTooltips.get(i) : null;
    return result != null? result : getName();
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public List<? extends OCSymbol> getTargets() {
    final long curModificationCounter =
      PsiManager.getInstance(myProject).getModificationTracker().getOutOfCodeBlockModificationCount();

    // Example: the list was cached at count 5; an edit raises the count to 6, so the next call
    // re-evaluates, and later calls at 6 reuse the new list. A fresh object starts with a null
    // list, so the first call always evaluates.
    if (myTargets == null || curModificationCounter != myModificationCounter) {
      myModificationCounter = curModificationCounter;
      myTargets = evaluateTargets();
    }
    return myTargets;
  }

  @Nullable
  protected abstract List<? extends OCSymbol> evaluateTargets();

  public void navigate(@Nullable RelativePoint point, Editor editor) {
    final List<? extends OCSymbol> targets = getTargets();
    if (targets == null) return;

    // A single target is navigated to directly, with focus requested, and no popup is shown.
    if (targets.size() == 1) {
      targets.iterator().next().navigate(true);
    }
    else {
      // The popup lists the definitions located for the symbols, and the renderer looks up each
      // row's icon and tooltip by the row's index.
      final List<PsiElement> targetElements = OCSymbol.locateDefinitions(targets);
      final PsiElement[] targetElementsArray = PsiUtilBase.toPsiElementArray(targetElements);
      JBPopup popup = NavigationUtil.getPsiElementPopup(targetElementsArray,
                                                        new DefaultPsiElementCellRenderer() {
                                                          @Override
                                                          public Component getListCellRendererComponent(JList list, Object value,
                                                                                                        int index,
                                                                                                        boolean selected,
                                                                                                        boolean hasFocus) {
                                                            final Component component =
                                                              super.getListCellRendererComponent(list,
                                                                                                 value,
                                                                                                 index,
                                                                                                 selected,
                                                                                                 hasFocus);
                                                            // Wraps the default cell in a panel so the
                                                            // per-target icon, carrying its tooltip, sits to the
                                                            // left of the cell.
                                                            final JPanel panel = new JPanel(new BorderLayout());
                                                            panel.add(component, BorderLayout.CENTER);

                                                            final SimpleColoredComponent iconComponent = new SimpleColoredComponent();
                                                            iconComponent.setIcon(OCGotoAction.this.getIcon(index));
                                                            iconComponent.setToolTipText(OCGotoAction.this.getTooltip(index));
                                                            panel.add(iconComponent, BorderLayout.WEST);

                                                            return panel;
                                                          }
                                                        }, myName);
      // Without a point, the popup is placed at the best position for the editor.
      if (point != null) {
        popup.show(point);
      }
      else {
        popup.showInBestPositionFor(editor);
      }
    }
  }
}
