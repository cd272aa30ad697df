// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;

import org.w3c.dom.Element;

public class ServiceManager {
  private static final Object ourLock = new Object();

  // A service is made on first request from its <applicationService>/<projectService> entry of the
  // plug-in descriptor (a project service's constructor may take the project), and kept.
  public static <T> T getService(Class<T> serviceClass) {
    ApplicationImpl application = (ApplicationImpl)ApplicationManager.getApplication();
    // an existing service is given without a lock; one is made under the services' own lock, not
    // the application's, which a write action holds
    T existing = application.getComponent(serviceClass);
    if (existing != null) return existing;
    synchronized (ourLock) {
      T service = application.getComponent(serviceClass);
      if (service == null) {
        service = serviceClass.cast(create("com.intellij.applicationService", serviceClass, null));
        // an application @State component is given its stored state, as the platform does
        if (service instanceof PersistentStateComponent) com.intellij.openapi.components.impl.stores.ApplicationStoreImpl.load((PersistentStateComponent<?>)service);
        application.registerComponent(serviceClass, service);
      }
      return service;
    }
  }

  public static <T> T getService(Project project, Class<T> serviceClass) {
    T existing = project.getComponent(serviceClass);
    if (existing != null) return existing;
    synchronized (ourLock) {
      T service = project.getComponent(serviceClass);
      if (service == null) {
        service = serviceClass.cast(create("com.intellij.projectService", serviceClass, project));
        ((ProjectImpl)project).registerComponent(serviceClass, service);
      }
      return service;
    }
  }

  private static Object create(String extensionPoint, Class<?> serviceClass, Project project) {
    for (Element each : PluginDescriptor.getInstance().getExtensions(extensionPoint)) {
      String serviceInterface = each.getAttribute("serviceInterface");
      String implementation = each.getAttribute("serviceImplementation");
      if (!serviceClass.getName().equals(serviceInterface.isEmpty() ? implementation : serviceInterface)) continue;
      try {
        Class<?> implementationClass = Class.forName(implementation);
        if (project != null) {
          // Only this or the no-argument constructor is used; the platform also injects other
          // services.
          for (java.lang.reflect.Constructor<?> constructor : implementationClass.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(project)) return constructor.newInstance(project);
          }
        }
        return implementationClass.getConstructor().newInstance();
      }
      catch (java.lang.reflect.InvocationTargetException e) {
        throw new IllegalStateException("Can't create the service " + implementation, e.getCause());
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create the service " + implementation, e);
      }
    }
    // Unlike the platform, which gives null for an unregistered service, this throws.
    throw new IllegalStateException("The plug-in descriptor registers no service " + serviceClass.getName());
  }
}
