/*
 * Application-wide persisted settings that hold one flag, stored in other.xml under the
 * application config directory. The component serves as its own state object, and loadState copies
 * the loaded fields onto this instance.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "OCRunConfigurationsSettings",
    storages = @Storage(file = StoragePathMacros.APP_CONFIG + "/other.xml"))
public class OCRunConfigurationsSettings implements PersistentStateComponent<OCRunConfigurationsSettings> {
  /**
   * Starts false until a saved value is loaded, and is written directly by the settings checkbox.
   */
  public boolean STOP_RUNNING_SESSION_AUTOMATICALLY = false;

  @NotNull
  public static OCRunConfigurationsSettings getInstance() {
    return ServiceManager.getService(OCRunConfigurationsSettings.class);
  }

  public OCRunConfigurationsSettings getState() {
    return this;
  }

  public void loadState(OCRunConfigurationsSettings state) {
    // Copying onto this instance, rather than replacing it, keeps the instance returned by
    // getInstance current.
    XmlSerializerUtil.copyBean(state, this);
  }
}
