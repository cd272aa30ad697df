// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Calls the Objective-C runtime (libobjc) through JNA; where there is none, calls fail with UnsatisfiedLinkError.
package com.intellij.ui.mac.foundation;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Foundation {
  private interface ObjcLibrary extends Library {
    ID objc_msgSend(ID receiver, Pointer selector, Object... args);

    ID objc_getClass(String className);

    Pointer sel_registerName(String selectorName);

    ID objc_allocateClassPair(ID superClass, String name, int extraBytes);

    void objc_registerClassPair(ID cls);

    boolean class_addMethod(ID cls, Pointer selector, Callback imp, String types);

    ID objc_getProtocol(String name);

    boolean class_addProtocol(ID cls, ID protocol);
  }

  private static ObjcLibrary ourLibrary;

  /**
   * The Objective-C runtime; an UnsatisfiedLinkError where there is none.
   */
  private static synchronized ObjcLibrary objc() {
    if (ourLibrary == null) ourLibrary = Native.load("objc", ObjcLibrary.class);
    return ourLibrary;
  }

  public static ID getObjcClass(String className) {
    return objc().objc_getClass(className);
  }

  public static Pointer createSelector(String selector) {
    return objc().sel_registerName(selector);
  }

  public static ID invoke(ID receiver, String selector, Object... args) {
    return objc().objc_msgSend(receiver, createSelector(selector), args);
  }

  public static ID invoke(String className, String selector, Object... args) {
    return invoke(getObjcClass(className), selector, args);
  }

  public static ID allocateObjcClassPair(ID superClass, String name) {
    return objc().objc_allocateClassPair(superClass, name, 0);
  }

  public static void registerObjcClassPair(ID cls) {
    objc().objc_registerClassPair(cls);
  }

  public static boolean addMethod(ID cls, Pointer selector, Callback imp, String types) {
    return objc().class_addMethod(cls, selector, imp, types);
  }

  public static ID nsString(String s) {
    return invoke("NSString", "stringWithUTF8String:", s);
  }

  public static String toStringViaUTF8(ID nsString) {
    if (nsString == null || nsString.longValue() == 0) return null;
    ID chars = invoke(nsString, "UTF8String");
    return chars.longValue() == 0 ? null : new Pointer(chars.longValue()).getString(0, "UTF-8");
  }

  public static class NSAutoreleasePool {
    private final ID myPool;

    public NSAutoreleasePool() {
      myPool = invoke(invoke("NSAutoreleasePool", "alloc"), "init");
    }

    public void drain() {
      invoke(myPool, "drain");
    }
  }

  public static class NSArray {
    private final ID myArray;

    public NSArray(ID array) {
      myArray = array;
    }

    public int count() {
      return invoke(myArray, "count").intValue();
    }

    public ID at(int index) {
      return invoke(myArray, "objectAtIndex:", index);
    }
  }

  // A folder that the Finder shows as one file: a bundle or document package, known by its extension.
  private static final List<String> PACKAGE_EXTENSIONS = Arrays.asList(
    "app", "framework", "bundle", "plugin", "kext", "xcodeproj", "xcworkspace", "xcdatamodel", "xcdatamodeld", "xcassets", "docset", "octest",
    "xctest", "rtfd", "pbproj", "xcplugin", "platform", "sdk");

  public static boolean isPackageAtPath(String path) {
    File file = new File(path);
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return file.isDirectory() && dot > 0 && PACKAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase());
  }

  // NSStringEncoding numbers of the charsets that project files name.
  private static final Object[][] ENCODINGS = {
    {1L, "US-ASCII"}, {3L, "EUC-JP"}, {4L, "UTF-8"}, {5L, "ISO-8859-1"}, {8L, "Shift_JIS"}, {9L, "ISO-8859-2"},
    {10L, "UTF-16"}, {11L, "windows-1251"}, {12L, "windows-1252"}, {13L, "windows-1253"}, {14L, "windows-1254"},
    {15L, "windows-1250"}, {21L, "ISO-2022-JP"}, {30L, "x-MacRoman"}, {0x90000100L, "UTF-16BE"}, {0x94000100L, "UTF-16LE"}};

  public static long getEncodingCode(String charsetName) {
    for (Object[] each : ENCODINGS) {
      if (((String)each[1]).equalsIgnoreCase(charsetName)) return (Long)each[0];
    }
    return -1;
  }

  public static String getEncodingName(long code) {
    for (Object[] each : ENCODINGS) {
      if ((Long)each[0] == code) return (String)each[1];
    }
    return null;
  }

  public static class NSDictionary {
    private final ID myDelegate;

    public NSDictionary(ID delegate) {
      myDelegate = delegate;
    }

    public ID get(String key) {
      return invoke(myDelegate, "objectForKey:", nsString(key));
    }
  }

  public static boolean isPackageAtPath(File file) {
    return isPackageAtPath(file.getPath());
  }

  // The user's full name as the system knows it; here the login name.
  public static String fullUserName() {
    return System.getProperty("user.name");
  }

  public static ID getProtocol(String name) {
    return objc().objc_getProtocol(name);
  }

  public static boolean addProtocol(ID cls, ID protocol) {
    return objc().class_addProtocol(cls, protocol);
  }
}
