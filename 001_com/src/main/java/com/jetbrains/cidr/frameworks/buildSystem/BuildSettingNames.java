/*
 * Holds string constants for build setting names, so code can refer to a setting by constant
 * instead of repeating its literal name. It also holds the "YES" literal that marks a true boolean
 * setting.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

public class BuildSettingNames {

  /**
   * The same text BuildSetting.getBoolean compares against; only this exact upper-case spelling
   * counts as true.
   */
  public final static String YES = "YES";

  public final static String DEVELOPER_DIR = "DEVELOPER_DIR";

  public final static String SRCROOT = "SRCROOT";
  public final static String OBJROOT = "OBJROOT";
  public final static String SYMROOT = "SYMROOT";

  public final static String PROJECT_DIR = "PROJECT_DIR";
  public final static String PROJECT_NAME = "PROJECT_NAME";

  public final static String TARGET_NAME = "TARGET_NAME";

  public final static String CONFIGURATION = "CONFIGURATION";
  public final static String EFFECTIVE_PLATFORM_NAME = "EFFECTIVE_PLATFORM_NAME";

  public final static String SDKROOT = "SDKROOT";

  public final static String ARCHS = "ARCHS";
  public final static String VALID_ARCHS = "VALID_ARCHS";
  public final static String CURRENT_ARCH = "CURRENT_ARCH";
  /**
   * Unlike the other names here, this one is lower case.
   */
  public final static String ARCH = "arch";
  public final static String ONLY_ACTIVE_ARCH = "ONLY_ACTIVE_ARCH";

  public final static String BUILT_PRODUCTS_DIR = "BUILT_PRODUCTS_DIR";
  public final static String BUILD_DIR = "BUILD_DIR";
  public final static String CONFIGURATION_BUILD_DIR = "CONFIGURATION_BUILD_DIR";
  public final static String CONFIGURATION_TEMP_DIR = "CONFIGURATION_TEMP_DIR";
  public final static String FULL_PRODUCT_NAME = "FULL_PRODUCT_NAME";
  public final static String EXECUTABLE_PATH = "EXECUTABLE_PATH";

  public final static String MACOSX_DEPLOYMENT_TARGET = "MACOSX_DEPLOYMENT_TARGET";
  public final static String IPHONEOS_DEPLOYMENT_TARGET = "IPHONEOS_DEPLOYMENT_TARGET";

  public final static String TARGETED_DEVICE_FAMILY = "TARGETED_DEVICE_FAMILY";

  public final static String HEADER_SEARCH_PATHS = "HEADER_SEARCH_PATHS";
  /**
   * This is the one name listed in BuildSetting's STRING_BASED_LISTS, so appending to a
   * single-string value of it yields a space-joined string rather than a list.
   */
  public final static String USER_HEADER_SEARCH_PATHS = "USER_HEADER_SEARCH_PATHS";
  public final static String FRAMEWORK_SEARCH_PATHS = "FRAMEWORK_SEARCH_PATHS";
  public final static String LIBRARY_SEARCH_PATHS = "LIBRARY_SEARCH_PATHS";

  public final static String DERIVED_FILES_DIR = "DERIVED_FILES_DIR";
  public final static String GCC_PREPROCESSOR_DEFINITIONS = "GCC_PREPROCESSOR_DEFINITIONS";
  public final static String GCC_PREPROCESSOR_DEFINITIONS_NOT_USED_IN_PRECOMPS = "GCC_PREPROCESSOR_DEFINITIONS_NOT_USED_IN_PRECOMPS";
  public final static String OTHER_CFLAGS = "OTHER_CFLAGS";
  public final static String OTHER_CPLUSPLUSFLAGS = "OTHER_CPLUSPLUSFLAGS";
  public final static String GCC_PREFIX_HEADER = "GCC_PREFIX_HEADER";

  public final static String GCC_ENABLE_OBJC_GC = "GCC_ENABLE_OBJC_GC";
  public final static String GCC_VERSION = "GCC_VERSION";
  public final static String GCC_C_LANGUAGE_STANDARD = "GCC_C_LANGUAGE_STANDARD";
  public final static String CLANG_WARN_OBJCPP_ARC_ABI = "CLANG_WARN_OBJCPP_ARC_ABI";
  public final static String CLANG_ENABLE_OBJC_ARC = "CLANG_ENABLE_OBJC_ARC";
  public final static String GCC_ENABLE_CPP_EXCEPTIONS = "GCC_ENABLE_CPP_EXCEPTIONS";
  public final static String GCC_ENABLE_OBJC_EXCEPTIONS = "GCC_ENABLE_OBJC_EXCEPTIONS";

  public final static String TEST_HOST = "TEST_HOST";

  public final static String CLANG_CXX_LIBRARY = "CLANG_CXX_LIBRARY";
}
