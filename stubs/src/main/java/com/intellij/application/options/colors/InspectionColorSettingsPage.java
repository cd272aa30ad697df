// Stand-in for the IDE platform's interface of this name: marks a color settings page that also
// shows the colors of the inspections' severities.
package com.intellij.application.options.colors;

public interface InspectionColorSettingsPage {
}
