tell application "System Events" to click menu item "Project Structure" of menu "View" of menu bar 1 of process "Xcode"
