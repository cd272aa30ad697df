/*
 * Supplies the template-choice step of the Xcode wizards: a subclass gives the templates by
 * category and receives the chosen template and platform. The Swing component is built on the
 * first getComponent call and pulls its category list from buildCategories; until then the step
 * cannot finish and has no focus target. On commit the current selection, if any, is handed to the
 * subclass, and the component stores its state under the left and right keys.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.NotNullProducer;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The first step of the Xcode wizards: a template is chosen in a category of a platform. Each
 * platform heads its categories; a category lists the templates that support the platform.
 */
public abstract class NewXcodeTypeStep<T extends XcodeTemplate> extends NewXcodeStepAdapter {
  private final Icon myIcon;
  private XcodeTemplateTypeComponent<T> myComponent;

  protected NewXcodeTypeStep(@NotNull Disposable parent, Icon icon) {
    super(parent);
    myIcon = icon;
  }

  protected abstract Map<String, List<T>> getTemplates();

  /**
   * The keys the chosen category and template are remembered under; by default the step's class.
   */
  @NotNull
  protected String getLeftStateKey() {
    // getClass() is the runtime class, so each subclass, anonymous ones included, gets its own
    // keys unless it overrides these methods.
    return getClass().getName() + ".Left";
  }

  @NotNull
  protected String getRightStateKey() {
    return getClass().getName() + ".Right";
  }

  protected abstract void setTemplateAndPlatform(@NotNull Pair<T, ApplePlatform> templateAndPlatform);

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      // Created once and reused by later calls; the component gets its categories only through the
      // producer, which runs buildCategories.
      myComponent = new XcodeTemplateTypeComponent<T>(new NotNullProducer<List<XcodeTemplateTypeComponent.CategoryWrapper>>() {
        @NotNull
        public List<XcodeTemplateTypeComponent.CategoryWrapper> produce() {
          return buildCategories();
        }
      }) {
        @NotNull
        @Override
        protected String getLeftStateKey() {
          return NewXcodeTypeStep.this.getLeftStateKey();
        }

        @NotNull
        @Override
        protected String getRightStateKey() {
          return NewXcodeTypeStep.this.getRightStateKey();
        }
      };
    }
    return myComponent;
  }

  private List<XcodeTemplateTypeComponent.CategoryWrapper> buildCategories() {
    List<XcodeTemplateTypeComponent.CategoryWrapper> result = new ArrayList<XcodeTemplateTypeComponent.CategoryWrapper>();
    Map<String, List<T>> templates = getTemplates();
    for (ApplePlatform platform : AppleSdkManager.getInstance().getPlatforms()) {
      Map<String, List<T>> platformTemplates = XcodeTemplatesManager.getPlatformTemplates(templates, platform);
      // A platform with no matching templates gets neither a header nor categories.
      if (platformTemplates.isEmpty()) continue;
      // The platform header has an empty template list and true as its last argument; the
      // categories that follow it pass false.
      result.add(new XcodeTemplateTypeComponent.CategoryWrapper(platform.getDisplayName(), platform.getName(), platform,
                                                                new ArrayList<XcodeTemplate>(), true));
      for (Map.Entry<String, List<T>> each : platformTemplates.entrySet()) {
        // Category keys join platform and category names, so a category C of platform P is keyed
        // P/C and equal category names on two platforms stay apart.
        result.add(new XcodeTemplateTypeComponent.CategoryWrapper(each.getKey(), platform.getName() + "/" + each.getKey(), platform,
                                                                  new ArrayList<XcodeTemplate>(each.getValue()), false));
      }
    }
    return result;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myComponent == null ? null : myComponent.getTemplatesComponent();
  }

  @Override
  public boolean canFinish() {
    return myComponent != null && myComponent.getSelectedTemplateAndPlatform() != null;
  }

  @Override
  public void _commit(boolean finishChosen) {
    Pair<T, ApplePlatform> selected = myComponent == null ? null : myComponent.getSelectedTemplateAndPlatform();
    // With nothing selected the subclass keeps whatever template and platform it had; the state is
    // stored either way once the component exists.
    if (selected != null) setTemplateAndPlatform(selected);
    if (myComponent != null) myComponent.storeState();
  }

  @Override
  public Icon getIcon() {
    return myIcon;
  }
}
