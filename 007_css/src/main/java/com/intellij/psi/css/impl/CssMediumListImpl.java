package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The media queries of an import or a media block; the media types are the queries' first
 * identifiers other than "not" and "only".
 */
final class CssMediumListImpl extends CssElementImpl implements CssMediumList {
  CssMediumListImpl() {
    super(CssElementTypes.CSS_MEDIUM_LIST);
  }

  public String[] getMediaTypes() {
    List<String> result = new ArrayList<String>();
    for (ASTNode query : getChildren(TokenSet.create(CssElementTypes.CSS_MEDIA_QUERY))) {
      // Takes the query's first identifier that is not "not" or "only": "only screen" gives
      // "screen".
      for (ASTNode ident : query.getChildren(TokenSet.create(CssElementTypes.CSS_IDENT))) {
        String text = ident.getText();
        if (!text.equals("not") && !text.equals("only")) {
          // Lower-cased so "SCREEN" and "screen" compare equal in isScreen.
          result.add(text.toLowerCase());
          break;
        }
      }
    }
    return result.toArray(new String[result.size()]);
  }

  public boolean isScreen() {
    List<String> types = java.util.Arrays.asList(getMediaTypes());
    // An empty list applies to every medium, so it counts as screen too.
    return types.isEmpty() || types.contains("screen") || types.contains("all");
  }
}
