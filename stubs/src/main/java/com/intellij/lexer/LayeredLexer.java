// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Runs a base lexer; the text of a token whose type has a layer registered is lexed again by that
// layer's lexer, whose tokens take its place (a layer token of no type keeps the base token's).
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayeredLexer extends LexerBase {
  private final Lexer myBase;
  private final Map<IElementType, Lexer> myLayers = new HashMap<IElementType, Lexer>();
  private final List<Object[]> myTokens = new ArrayList<Object[]>();
  private CharSequence myBuffer;
  private int myBufferEnd;
  private int myIndex;

  public LayeredLexer(Lexer baseLexer) {
    myBase = baseLexer;
  }

  public void registerLayer(Lexer lexer, IElementType... types) {
    for (IElementType type : types) myLayers.put(type, lexer);
  }

  /** A layer that hands back to the base lexer at the end of each token of the types; the ignored types stay whole. */
  public void registerSelfStoppingLayer(Lexer lexer, IElementType[] startTokens, IElementType[] stopTokens) {
    // stopTokens is ignored, so the layer runs over each whole start token; the platform stops the
    // layer at the first stop token.
    registerLayer(lexer, startTokens);
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTokens.clear();
    myIndex = 0;
    myBase.start(buffer, startOffset, endOffset, initialState);
    for (IElementType type; (type = myBase.getTokenType()) != null; myBase.advance()) {
      int start = myBase.getTokenStart();
      int end = myBase.getTokenEnd();
      Lexer layer = myLayers.get(type);
      if (layer == null) {
        myTokens.add(new Object[]{type, start, end});
        continue;
      }
      layer.start(buffer, start, end, 0);
      for (IElementType layerType; (layerType = layer.getTokenType()) != null; layer.advance()) {
        myTokens.add(new Object[]{layerType, layer.getTokenStart(), layer.getTokenEnd()});
      }
    }
  }

  public int getState() {
    return 0;
  }

  public IElementType getTokenType() {
    return myIndex < myTokens.size() ? (IElementType)myTokens.get(myIndex)[0] : null;
  }

  public int getTokenStart() {
    return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[1] : myBufferEnd;
  }

  public int getTokenEnd() {
    return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[2] : myBufferEnd;
  }

  public void advance() {
    myIndex++;
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }
}
