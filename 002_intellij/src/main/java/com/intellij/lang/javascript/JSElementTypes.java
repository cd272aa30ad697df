/*
 * Constants for the composite node types of the JavaScript PSI tree, plus three TokenSets that
 * group them for fast membership tests. Statement-level node types such as VAR_STATEMENT,
 * IMPORT_STATEMENT, FUNCTION_DECLARATION and CLASS come from JSStubElementTypes, which this
 * interface extends, so the sets mix both sources. Interface fields are implicitly public static
 * final, so each type is created once, when the interface is initialized. One type,
 * EMBEDDED_CONTENT, is lazily parsed: its text is parsed as JavaScript only when its contents are
 * needed.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.parsing.JSParser;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.ILightLazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

public interface JSElementTypes extends JSStubElementTypes
{
	/**
	 * Unlike the other constants, this type is a lazily parsed chameleon whose contents get their
	 * own parse pass.
	 */
	IElementType EMBEDDED_CONTENT = new EmbeddedContentElementType();

	/**
	 * Each JSCompositeElementType is identified by its own instance; the string is its debug name.
	 */
	IElementType EMBEDDED_EXPRESSION = new JSCompositeElementType("EMBEDDED_EXPRESSION");
	IElementType ARGUMENT_LIST = new JSCompositeElementType("ARGUMENT_LIST");
	/** The extends list of an ECMAScript 4 class or interface (a JSReferenceList). */
	IElementType EXTENDS_LIST = new JSCompositeElementType("EXTENDS_LIST");

	IElementType E4X_FILTER_QUERY_ARGUMENT_LIST = new JSCompositeElementType("E4X_FILTER_QUERY_ARGUMENT_LIST");
	IElementType E4X_NAMESPACE_REFERENCE = new JSCompositeElementType("E4X_NAMESPACE_REFERENCE");
	IElementType SUPER_EXPRESSION = new JSCompositeElementType("SUPER_EXPRESSION");
	IElementType GENERIC_SIGNATURE = new JSCompositeElementType("GENERIC_SIGNATURE");

	IElementType CONDITIONAL_COMPILE_VARIABLE_REFERENCE = new JSCompositeElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE");

	//statements
	IElementType BLOCK_STATEMENT = new JSCompositeElementType("BLOCK_STATEMENT");

	IElementType LABELED_STATEMENT = new JSCompositeElementType("LABELED_STATEMENT");

	IElementType EXPRESSION_STATEMENT = new JSCompositeElementType("EXPRESSION_STATEMENT");
	IElementType YIELD_STATEMENT = new JSCompositeElementType("YIELD_STATEMENT");
	IElementType LET_STATEMENT = new JSCompositeElementType("LET_STATEMENT");

	IElementType EMPTY_STATEMENT = new JSCompositeElementType("EMPTY_STATEMENT");

	IElementType IF_STATEMENT = new JSCompositeElementType("IF_STATEMENT");

	IElementType CONTINUE_STATEMENT = new JSCompositeElementType("CONTINUE_STATEMENT");
	IElementType BREAK_STATEMENT = new JSCompositeElementType("BREAK_STATEMENT");
	IElementType WITH_STATEMENT = new JSCompositeElementType("WITH_STATEMENT");
	IElementType RETURN_STATEMENT = new JSCompositeElementType("RETURN_STATEMENT");
	IElementType THROW_STATEMENT = new JSCompositeElementType("THROW_STATEMENT");

	IElementType TRY_STATEMENT = new JSCompositeElementType("TRY_STATEMENT");
	/**
	 * CATCH_BLOCK and CASE_CLAUSE are parts of try and switch statements and are left out of
	 * STATEMENTS.
	 */
	IElementType CATCH_BLOCK = new JSCompositeElementType("CATCH_BLOCK");

	IElementType CASE_CLAUSE = new JSCompositeElementType("CASE_CLAUSE");
	IElementType SWITCH_STATEMENT = new JSCompositeElementType("SWITCH_STATEMENT");

	IElementType FOR_STATEMENT = new JSCompositeElementType("FOR_STATEMENT");
	IElementType FOR_IN_STATEMENT = new JSCompositeElementType("FOR_IN_STATEMENT");

	IElementType WHILE_STATEMENT = new JSCompositeElementType("WHILE_STATEMENT");
	/**
	 * The debug name is "DO_WHILE_STATEMENT", while the field is DOWHILE_STATEMENT.
	 */
	IElementType DOWHILE_STATEMENT = new JSCompositeElementType("DO_WHILE_STATEMENT");

	/**
	 * Adds four statement types from JSStubElementTypes: VAR_STATEMENT, IMPORT_STATEMENT,
	 * PACKAGE_STATEMENT and USE_NAMESPACE_DIRECTIVE.
	 */
	TokenSet STATEMENTS = TokenSet.create(BLOCK_STATEMENT, LABELED_STATEMENT, VAR_STATEMENT, EMPTY_STATEMENT, IF_STATEMENT, CONTINUE_STATEMENT, BREAK_STATEMENT, WITH_STATEMENT, RETURN_STATEMENT, THROW_STATEMENT, TRY_STATEMENT, SWITCH_STATEMENT, FOR_IN_STATEMENT, FOR_STATEMENT, WHILE_STATEMENT, DOWHILE_STATEMENT, EXPRESSION_STATEMENT, YIELD_STATEMENT, LET_STATEMENT,

			IMPORT_STATEMENT,
			PACKAGE_STATEMENT,
			USE_NAMESPACE_DIRECTIVE);

	/**
	 * The union of all statements with the top-level declarations; USE_NAMESPACE_DIRECTIVE is in
	 * both operands, and the union holds it once.
	 */
	TokenSet SOURCE_ELEMENTS = TokenSet.orSet(STATEMENTS, TokenSet.create(FUNCTION_DECLARATION, CLASS, NAMESPACE_DECLARATION, INCLUDE_DIRECTIVE, USE_NAMESPACE_DIRECTIVE));

	//expressions
	IElementType THIS_EXPRESSION = new JSCompositeElementType("THIS_EXPRESSION");
	IElementType REFERENCE_EXPRESSION = new JSCompositeElementType("REFERENCE_EXPRESSION");
	/**
	 * LOCAL_VARIABLE is not in EXPRESSIONS, so a test against that set rejects it.
	 */
	IElementType LOCAL_VARIABLE = new JSCompositeElementType("LOCAL_VARIABLE");

	/**
	 * GWT_REFERENCE_EXPRESSION is also not in EXPRESSIONS, unlike REFERENCE_EXPRESSION.
	 */
	IElementType GWT_REFERENCE_EXPRESSION = new JSCompositeElementType("GWT_REFERENCE_EXPRESSION");
	IElementType LITERAL_EXPRESSION = new JSCompositeElementType("LITERAL_EXPRESSION");
	IElementType XML_LITERAL_EXPRESSION = new JSCompositeElementType("XML_LITERAL_EXPRESSION");
	IElementType PARENTHESIZED_EXPRESSION = new JSCompositeElementType("PARENTHESIZED_EXPRESSION");
	IElementType ARRAY_LITERAL_EXPRESSION = new JSCompositeElementType("ARRAY_LITERAL_EXPRESSION");
	/**
	 * PROPERTY is the member node inside an object literal and is not itself in EXPRESSIONS.
	 */
	IElementType PROPERTY = new JSCompositeElementType("PROPERTY");
	IElementType OBJECT_LITERAL_EXPRESSION = new JSCompositeElementType("OBJECT_LITERAL_EXPRESSION");

	IElementType ASSIGNMENT_EXPRESSION = new JSCompositeElementType("ASSIGNMENT_EXPRESSION");
	IElementType CONDITIONAL_EXPRESSION = new JSCompositeElementType("CONDITIONAL_EXPRESSION");

	IElementType ARRAY_COMPREHENSION = new JSCompositeElementType("ARRAY_COMPREHENSION");

	IElementType BINARY_EXPRESSION = new JSCompositeElementType("BINARY_EXPRESSION");
	IElementType PREFIX_EXPRESSION = new JSCompositeElementType("PREFIX_EXPRESSION");
	IElementType POSTFIX_EXPRESSION = new JSCompositeElementType("POSTFIX_EXPRESSION");

	IElementType COMMA_EXPRESSION = new JSCompositeElementType("COMMA_EXPRESSION");

	IElementType NEW_EXPRESSION = new JSCompositeElementType("NEW_EXPRESSION");
	IElementType INDEXED_PROPERTY_ACCESS_EXPRESSION = new JSCompositeElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION");
	IElementType CALL_EXPRESSION = new JSCompositeElementType("CALL_EXPRESSION");

	IElementType DEFINITION_EXPRESSION = new JSCompositeElementType("DEFINITION_EXPRESSION");
	IElementType LET_EXPRESSION = new JSCompositeElementType("LET_EXPRESSION");
	IElementType YIELD_EXPRESSION = new JSCompositeElementType("YIELD_EXPRESSION");


	/**
	 * Includes FUNCTION_EXPRESSION from JSStubElementTypes. It leaves out EMBEDDED_EXPRESSION,
	 * LOCAL_VARIABLE, GWT_REFERENCE_EXPRESSION and PROPERTY, so code that tests membership treats
	 * those as non-expressions.
	 */
	TokenSet EXPRESSIONS = TokenSet.create(THIS_EXPRESSION, REFERENCE_EXPRESSION, LITERAL_EXPRESSION, PARENTHESIZED_EXPRESSION, ARRAY_LITERAL_EXPRESSION, OBJECT_LITERAL_EXPRESSION, ASSIGNMENT_EXPRESSION, CONDITIONAL_EXPRESSION, BINARY_EXPRESSION, PREFIX_EXPRESSION, POSTFIX_EXPRESSION, COMMA_EXPRESSION, FUNCTION_EXPRESSION, NEW_EXPRESSION, INDEXED_PROPERTY_ACCESS_EXPRESSION, CALL_EXPRESSION, DEFINITION_EXPRESSION, XML_LITERAL_EXPRESSION,
		SUPER_EXPRESSION,
		LET_EXPRESSION,
		YIELD_EXPRESSION,
		ARRAY_COMPREHENSION);

	/**
	 * A class nested in an interface is implicitly public and static. It implements the light
	 * variant so the lazy content can be parsed into a lighter tree without building a full AST.
	 */
	static class EmbeddedContentElementType extends ILazyParseableElementType implements ILightLazyParseableElementType
	{
		public EmbeddedContentElementType()
		{
			// Ties the lazily parsed content to the JavaScript-in-HTML dialect rather than to
			// plain JavaScript.
			super("EMBEDDED_CONTENT", JavaScriptSupportLoader.JS_IN_HTML_DIALECT);
		}

		public FlyweightCapableTreeStructure<LighterASTNode> parseContents(LighterLazyParseableNode chameleon)
		{
			final PsiFile file = chameleon.getContainingFile();
			// The containing file supplies the project for the builder. With assertions off, a
			// missing file instead fails with NullPointerException on the next line.
			assert file != null : chameleon;
			// The builder reads only the chameleon's own text, so offsets in the result are
			// relative to this embedded fragment.
			final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(file.getProject(), chameleon);
			// Passing this element type makes it the root of the parsed fragment.
			JSParser.parseJS(this, builder, null);
			// Returns the flyweight light tree that the builder collected while parsing.
			return builder.getLightTree();
		}
	}
}
