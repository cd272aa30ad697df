// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {
}
