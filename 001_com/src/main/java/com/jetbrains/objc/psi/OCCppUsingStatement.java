package com.jetbrains.objc.psi;

/**
 * "using namespace std;" or "using std::string;" in C++.
 */
public interface OCCppUsingStatement extends OCElement {
}
