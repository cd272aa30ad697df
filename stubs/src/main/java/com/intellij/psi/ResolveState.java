// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What a declaration walk carries along to its processor; the project passes only the initial state.
package com.intellij.psi;

public class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  public static ResolveState initial() {
    return INITIAL;
  }
}
