// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Languages are singletons, one per class, registered when created.
package com.intellij.lang;

import java.util.HashMap;
import java.util.Map;

public abstract class Language {
  private static final Map<Class<? extends Language>, Language> ourRegistry = new HashMap<Class<? extends Language>, Language>();
  private final String myID;

  /**
   * A second language with an id already taken just joins the registry here; the platform refuses
   * it.
   */
  protected Language(String id) {
    myID = id;
    synchronized (ourRegistry) {
      ourRegistry.put(getClass(), this);
    }
  }

  public static <T extends Language> T findInstance(Class<T> klass) {
    synchronized (ourRegistry) {
      Language language = ourRegistry.get(klass);
      if (language == null) {
        try {
          language = klass.getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
          throw new IllegalStateException("Can't create " + klass, e);
        }
      }
      return klass.cast(language);
    }
  }

  /** The registered language of this id, or null. */
  public static Language findLanguageByID(String id) {
    synchronized (ourRegistry) {
      for (Language language : ourRegistry.values()) {
        if (language.getID().equals(id)) return language;
      }
      return null;
    }
  }

  public String getID() {
    return myID;
  }

  public String toString() {
    return "Language: " + myID;
  }

  public String getDisplayName() {
    return myID;
  }

  /** True for this language and the languages built on it. */
  public boolean isKindOf(Language another) {
    return this == another || myBaseLanguage != null && myBaseLanguage.isKindOf(another);
  }

  private Language myBaseLanguage;

  protected Language(Language baseLanguage, String id) {
    this(id);
    myBaseLanguage = baseLanguage;
  }

  /** The language this one is a dialect of, or null. */
  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public boolean is(Language another) {
    return this == another;
  }
}
