// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Calls the Objective-C runtime (libobjc) through JNA on macOS. Elsewhere there is none: a plain message dispatch
// over Java objects answers what the code sends (see "Without a runtime" below), and anything else fails with
// UnsatisfiedLinkError.
package com.intellij.ui.mac.foundation;

import com.intellij.execution.util.ExecUtil;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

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
    return RUNTIME ? objc().objc_getClass(className) : id(objcClass(className));
  }

  public static Pointer createSelector(String selector) {
    if (RUNTIME) return objc().sel_registerName(selector);
    synchronized (ourSelectors) {
      if (!ourSelectors.contains(selector)) ourSelectors.add(selector);
      // Without a runtime a selector's pointer is its index in ourSelectors, whose slot 0 is null,
      // so no selector is pointer 0.
      return new Pointer(ourSelectors.indexOf(selector));
    }
  }

  public static ID invoke(ID receiver, String selector, Object... args) {
    return RUNTIME ? objc().objc_msgSend(receiver, createSelector(selector), args) : send(receiver, selector, args);
  }

  public static ID invoke(String className, String selector, Object... args) {
    return invoke(getObjcClass(className), selector, args);
  }

  public static ID allocateObjcClassPair(ID superClass, String name) {
    if (RUNTIME) return objc().objc_allocateClassPair(superClass, name, 0);
    ObjcClass result = new ObjcClass(name, null);
    synchronized (ourClasses) {
      ourClasses.put(name, result);
    }
    return id(result);
  }

  public static void registerObjcClassPair(ID cls) {
    // Without a runtime there is nothing to do: allocateObjcClassPair already made the class
    // findable by name.
    if (RUNTIME) objc().objc_registerClassPair(cls);
  }

  public static boolean addMethod(ID cls, Pointer selector, Callback imp, String types) {
    if (RUNTIME) return objc().class_addMethod(cls, selector, imp, types);
    ((ObjcClass)object(cls)).methods.put(ourSelectors.get((int)Pointer.nativeValue(selector)), imp);
    // Always true here, and a second callback for the same selector replaces the first, while
    // class_addMethod returns false for a selector the class already has.
    return true;
  }

  public static ID nsString(String s) {
    return invoke("NSString", "stringWithUTF8String:", s);
  }

  public static String toStringViaUTF8(ID nsString) {
    if (nsString == null || nsString.longValue() == 0) return null;
    if (!RUNTIME) return (String)object(nsString);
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

  // Without a runtime: every object is known by its number here (0 is nil). A class is an ObjcClass: NSObject,
  // NSString, NSMutableArray, NSAutoreleasePool and NSWorkspace, a class the code adds (its methods are the callbacks the code
  // gives, called with the receiver, the selector and the arguments), or one of the device bridge's Java classes
  // (stubs/src/main/java/jbdevice, the classes of the loaded libjbdevice.dylib). A bridge object answers a message
  // by its public method named as the selector up to its first colon: its ID, Callback and int parameters take the
  // arguments as they are passed, the others the objects they name; it returns a boolean or an int as the native
  // call does, or an object, whose number the caller gets (a bridge object passed in a message to a class the code
  // added likewise). Strings and arrays are Java strings and lists. Objects are never freed: retain, release and the
  // pools do nothing.
  private static final boolean RUNTIME = Platform.isMac();
  /**
   * Slot 0 holds null so that ID 0 is nil; without a runtime an object's ID is its index here, not
   * an address.
   */
  private static final List<Object> ourObjects = new ArrayList<Object>(Arrays.asList((Object)null));
  private static final Map<Object, Integer> ourIds = new IdentityHashMap<Object, Integer>();
  private static final List<String> ourSelectors = new ArrayList<String>(Arrays.asList((String)null));
  private static final Map<String, ObjcClass> ourClasses = new HashMap<String, ObjcClass>();

  private static class ObjcClass {
    final String name;
    final Class<?> bridge;
    final Map<String, Callback> methods = new HashMap<String, Callback>();

    ObjcClass(String name, Class<?> bridge) {
      this.name = name;
      this.bridge = bridge;
    }
  }

  private static class Instance {
    final ObjcClass cls;

    Instance(ObjcClass cls) {
      this.cls = cls;
    }
  }

  private static ID id(Object object) {
    if (object == null) return ID.NIL;
    synchronized (ourObjects) {
      Integer result = ourIds.get(object);
      if (result == null) {
        ourIds.put(object, result = ourObjects.size());
        ourObjects.add(object);
      }
      return new ID(result);
    }
  }

  private static Object object(ID id) {
    synchronized (ourObjects) {
      return ourObjects.get(id.intValue());
    }
  }

  private static ObjcClass objcClass(String name) {
    synchronized (ourClasses) {
      ObjcClass result = ourClasses.get(name);
      if (result == null) {
        Class<?> bridge = jbdevice.JBDeviceManager.classNamed(name);
        if (bridge == null && !Arrays.asList("NSObject", "NSString", "NSMutableArray", "NSAutoreleasePool", "NSWorkspace").contains(name)) {
          throw new UnsatisfiedLinkError("No Objective-C runtime here for the class " + name);
        }
        ourClasses.put(name, result = new ObjcClass(name, bridge));
      }
      return result;
    }
  }

  // NSWorkspace: no application runs here, and a file opens with an application through the open tool.
  private static final Instance WORKSPACE = new Instance(new ObjcClass("NSWorkspace", null));

  private static boolean openFile(String path, String application) {
    try {
      return new ProcessBuilder(ExecUtil.getOpenCommandPath(), "-a", application, path).inheritIO().start().waitFor() == 0;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static ID send(ID receiver, String selector, Object[] args) {
    Object target = object(receiver);
    if (target == null) return ID.NIL;
    try {
      if (target instanceof ObjcClass) {
        ObjcClass cls = (ObjcClass)target;
        if (selector.equals("alloc") || selector.equals("new")) {
          if (cls.bridge != null) return id(cls.bridge.getConstructor().newInstance());
          return id(cls.name.equals("NSMutableArray") ? new ArrayList<Object>() : new Instance(cls));
        }
        // The copy gives each new string its own ID, since IDs are looked up by identity.
        if (selector.equals("stringWithUTF8String:")) return id(new String((String)args[0]));
        ID result = cls.bridge == null ? null : call(cls.bridge, null, selector, args);
        if (result != null) return result;
      }
      else if (target instanceof Instance && ((Instance)target).cls.methods.containsKey(selector)) {
        Callback callback = ((Instance)target).cls.methods.get(selector);
        Object[] callbackArgs = new Object[args.length + 2];
        callbackArgs[0] = receiver;
        callbackArgs[1] = createSelector(selector);
        for (int i = 0; i < args.length; i++) {
          callbackArgs[i + 2] = args[i] instanceof ID ? args[i] : id(args[i]);
        }
        for (Method each : callback.getClass().getDeclaredMethods()) {
          if (each.getName().equals("callback")) {
            each.setAccessible(true);
            each.invoke(callback, callbackArgs);
          }
        }
        // The callback's result is dropped and the sender always gets nil, unlike the runtime,
        // which returns the method's result.
        return ID.NIL;
      }
      else if (target.getClass().getPackage().getName().equals("jbdevice")) {
        ID result = call(target.getClass(), target, selector, args);
        if (result != null) return result;
      }
      switch (selector) {
        case "init":
        case "retain":
        case "autorelease":
          return receiver;
        case "release":
        case "drain":
          return ID.NIL;
        case "description":
          return id(String.valueOf(target));
        case "count":
          return new ID(((List<?>)target).size());
        case "objectAtIndex:":
          return id(((List<?>)target).get((Integer)args[0]));
        case "addObject:":
          ((List<Object>)target).add(object((ID)args[0]));
          return ID.NIL;
        case "sharedWorkspace":
          return id(WORKSPACE);
        case "runningApplications":
          return id(new ArrayList<Object>());
        case "openFile:withApplication:":
          return new ID(openFile((String)object((ID)args[0]), (String)object((ID)args[1])) ? 1 : 0);
      }
    }
    catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    throw new UnsatisfiedLinkError("No Objective-C runtime here for [" + target + " " + selector + "]");
  }

  /**
   * The bridge's answer, or null where its class has no method for the selector.
   */
  private static ID call(Class<?> cls, Object target, String selector, Object[] args) throws ReflectiveOperationException {
    String name = selector.split(":")[0];
    for (Method each : cls.getMethods()) {
      // The first public method with that name and argument count wins; overloads of the same
      // count are not told apart.
      if (each.getName().equals(name) && each.getParameterCount() == args.length) {
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
          Class<?> type = each.getParameterTypes()[i];
          if (type != ID.class && type != Callback.class && !type.isPrimitive()) values[i] = object((ID)values[i]);
        }
        Object result = each.invoke(target, values);
        if (result instanceof Boolean) return new ID((Boolean)result ? 1 : 0);
        if (result instanceof Integer) return new ID((Integer)result);
        return result instanceof ID ? (ID)result : id(result);
      }
    }
    return null;
  }
}
