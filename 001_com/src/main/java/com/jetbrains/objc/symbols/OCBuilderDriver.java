/*
 * Walks a syntax tree of an Objective-C, C or C++ file through a FlyweightCapableTreeStructure and
 * turns its declarations, classes, namespaces, using statements and preprocessor directives into
 * OCSymbol objects passed to a Processor<OCSymbol>. processDeclarationsList dispatches each
 * top-level child to a handler, and every handler calls prepare, fetches the node's children and
 * scans them by element type, recursing into nested nodes. A DeclarationContext carries modifiers,
 * parent symbol, visibility and template parameter nodes down one declaration, while an
 * OCTypeBuilder gathers type tokens that processDeclarator turns into a symbol. Directives are
 * handled in tree order, updating the InclusionContext and the implicit-bridging flag that later
 * declarators read.
 */
package com.jetbrains.objc.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.lang.NodeStructure;
import com.intellij.lang.TokenWrapper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCConstantTypeArgument;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.OCTypeBuilder;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.psi.types.visitors.OCTypeParentSymbolSetter;
import com.jetbrains.objc.refactoring.OCNameSuggester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the node type of the walked tree; nodes are never inspected directly but only through
 * structure for children and nodeStructure for types, offsets and, when there is no source string,
 * text, so any tree offering both can be fed in. Symbols reach the caller only through
 * Processor.process calls, and the instance keeps state across calls in the implicit-bridging
 * flag.
 */
public class OCBuilderDriver<T>
{
    private static final String LOG_UNRESOLVED_SYMBOLS_PROPERTY = "appCode.LogUnresolvedSymbols";
    /**
     * Evaluated once when the class loads; only the exact value "true" turns on printing of
     * include directives that fail to resolve in processImportDirective.
     */
    private static final boolean LOG_UNRESOLVED_SYMBOLS = Comparing.equal(System.getProperty(LOG_UNRESOLVED_SYMBOLS_PROPERTY), "true");

    private boolean myImplicitBridgingOn;

    /**
     * Lets the driver read node text when it was built without a source string: nodeText and
     * processDefineDirective cast nodeStructure to this interface whenever text is null, which the
     * second constructor guarantees through its parameter type.
     */
    public interface NamedNodeStructure<T> extends NodeStructure<T> {
        String getNodeText(T t);
    }

    /**
     * Mutable state for one declaration while it is walked: processDeclaration and
     * processTypeElement record specifiers, attributes and template parameter nodes on it, and
     * processDeclarator reads them when it builds the symbol. All declarators of one declaration
     * share it, so static int a, b; marks both static, while callers build a new context for each
     * declaration or member so such flags do not carry over to the next one.
     */
    public static class DeclarationContext<T>
    {
        /**
         * Requested symbol kind. FUNCTION_DECLARATION marks a function definition with a body;
         * kinds such as PARAMETER, STRUCT_FIELD or ENUM_CONST are kept for variables; null lets
         * processDeclarator infer the kind from the parent and the initializer. processDeclaration
         * overwrites it with GLOBAL_VARIABLE_PREDEFINITION when it meets extern.
         */
        private OCSymbolKind declaratorType;
        /**
         * Checked by type in processDeclarator: an OCClassSymbol together with a non-null
         * visibility makes declarators instance variables, while an OCElement supplies its text
         * range as the symbol scope and, if it sits inside a callable, makes functions local; any
         * non-null parent also turns plain variables into local variables.
         */
        private Object parent;
        /**
         * Container used for qualified names and references. processDeclarator and
         * processParameterDeclaration assign it directly on contexts made with the no-argument
         * constructor.
         */
        private OCSymbolWithQualifiedName myParentSymbol;
        private OCFieldVisibility visibility;
        private boolean isVirtual;
        private boolean isBlockModifiable;
        private boolean isStatic;
        private boolean isExplicit;
        private boolean isExtern;
        private boolean isFriend;
        /**
         * Set by processDeclaration when a type element has no declarator after it, as in struct S
         * { int a; };. processStruct combines it with a missing name to detect an anonymous struct
         * or union whose members are also passed to the enclosing struct's builder.
         */
        private boolean isDeclarationWithoutDeclarators;
        /**
         * Set when a declarator comes before any type element, as in a constructor declaration
         * A(int);. Inside a struct this is one of the conditions for treating the function as a
         * constructor.
         */
        private boolean isDeclarationWithoutType;
        private boolean myMutable;
        /**
         * Null until addAttributes runs; the first list passed in becomes this list and later
         * lists are appended to it.
         */
        private List<String> attributes;
        private PsiElement localContext;
        /**
         * For a K&R definition, the parameter list that processDeclaration found;
         * processDeclarator uses it in place of its first PARAMETER_LIST child and clears it, so
         * only one declarator consumes it.
         */
        private T myKRParamterList;
        /**
         * Non-null only on member contexts built by processStruct; processDeclarator then records
         * the initializer text of each declarator that has one, keyed by its symbol.
         */
        private Map<OCDeclaratorSymbol, String> enumInitializers;
        /**
         * Raw CPP_TEMPLATE_PARAMETER_LIST nodes gathered while scanning; they become
         * OCTypeParameterSymbol objects only once the owning symbol exists, so each parameter can
         * take that symbol as its parent.
         */
        private List<T> myTemplateParameters = new ArrayList<T>();
        
        public DeclarationContext(OCSymbolKind declaratorType, Object parent,
                OCSymbolWithQualifiedName parentSymbol, OCFieldVisibility visibility,
                PsiElement localContext)
        {
            this.declaratorType = declaratorType;
            this.parent = parent;
            this.myParentSymbol = parentSymbol;
            this.visibility = visibility;
            this.localContext = localContext;
        }

        public DeclarationContext(OCSymbolKind declaratorType)
        {
            this.declaratorType = declaratorType;
        }

        public DeclarationContext() {}

        public OCSymbolKind getDeclaratorType()
        {
            return declaratorType;
        }

        public void setDeclaratorType(OCSymbolKind declaratorType)
        {
            this.declaratorType = declaratorType;
        }

        public Object getParent()
        {
            return parent;
        }

        public OCSymbolWithQualifiedName getParentSymbol()
        {
            return myParentSymbol;
        }

        public OCFieldVisibility getVisibility()
        {
            return visibility;
        }

        public boolean isExtern()
        {
            return isExtern;
        }

        public void setExtern(boolean extern)
        {
            isExtern = extern;
        }

        public boolean isFriend()
        {
            return isFriend;
        }

        public void setFriend(boolean friend)
        {
            isFriend = friend;
        }

        public boolean isVirtual()
        {
            return isVirtual;
        }

        public void setVirtual(boolean aVirtual)
        {
            isVirtual = aVirtual;
        }

        public boolean isBlockModifiable()
        {
            return isBlockModifiable;
        }

        public void setBlockModifiable(boolean blockModifiable)
        {
            isBlockModifiable = blockModifiable;
        }

        public boolean isStatic()
        {
            return isStatic;
        }

        public void setStatic(boolean aStatic)
        {
            isStatic = aStatic;
        }

        public boolean isExplicit()
        {
            return isExplicit;
        }

        public void setExplicit(boolean explicit)
        {
            isExplicit = explicit;
        }

        public List<String> getAttributes()
        {
            return attributes;
        }

        /**
         * Example: addAttributes([a]) stores that very list; a following addAttributes([b])
         * appends to it, so the list passed first ends up holding a and b.
         */
        public void addAttributes(List<String> attributes) {
            if (this.attributes == null) {
                this.attributes = attributes;
            } else {
                this.attributes.addAll(attributes);
            }
        }

        public PsiElement getLocalContext()
        {
            return localContext;
        }

        public List<T> getTemplateParameters()
        {
            return myTemplateParameters;
        }

        public boolean isMutable()
        {
            return myMutable;
        }

        public void setMutable(boolean mutable)
        {
            myMutable = mutable;
        }

        public void setDeclarationWithoutDeclarators(boolean declarationWithoutDeclarators)
        {
            isDeclarationWithoutDeclarators = declarationWithoutDeclarators;
        }

        public void setDeclarationWithoutType(boolean declarationWithoutType)
        {
            isDeclarationWithoutType = declarationWithoutType;
        }
    }
    
    /**
     * Adapts plain ASTNode trees: the start offset comes from the node, the end from its text
     * range, and getNodeText returns the node's own text, which the text-less constructor relies
     * on.
     */
    public static NamedNodeStructure<ASTNode> AST_NAMED_NODE_STRUCTURE = new NamedNodeStructure<ASTNode>()
    {
        public int getStartOffset(ASTNode node)
        {
            return node.getStartOffset();
        }
        
        public int getEndOffset(ASTNode node)
        {
            return node.getTextRange().getEndOffset();
        }
        
        public IElementType getTokenType(ASTNode node)
        {
            return node.getElementType();
        }
        
        public String getNodeText(ASTNode node)
        {
            return node.getText();
        }
    };
    
    private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.symbols.OCBuilderDriver");

    private final OCFile file;
    private final InclusionContext context;
    /**
     * Source text for the whole tree, or null. When set, leaf text and macro definitions are cut
     * from it by node offsets, so those offsets must index into this string.
     */
    private final String text;
    private final FlyweightCapableTreeStructure<T> structure;
    private final NodeStructure<T> nodeStructure;
    /**
     * Sink for symbols emitted outside a caller-supplied processor, such as macros, includes and
     * the types found in template arguments and selector parameter types. Several methods take a
     * builder parameter that hides this field.
     */
    private final Processor<OCSymbol> builder;
    private final Project project;

    /**
     * Leaf text is cut from the given text by node offsets; the project is taken from the file
     * once.
     */
    public OCBuilderDriver(OCFile file,
                           InclusionContext context,
                           String text,
                           FlyweightCapableTreeStructure<T> structure,
                           NodeStructure<T> nodeStructure,
                           Processor<OCSymbol> builder)
    {
        this.file = file;
        this.context = context;
        this.text = text;
        this.structure = structure;
        this.nodeStructure = nodeStructure;
        this.builder = builder;
        this.project = file.getProject();
    }
    
    /**
     * With this constructor there is no source text, so leaf text comes from
     * nodeStructure.getNodeText. processDefineDirective then cuts the definition out of the
     * directive node's own text.
     */
    public OCBuilderDriver(OCFile file,
                           InclusionContext context,
                           FlyweightCapableTreeStructure<T> structure,
                           NamedNodeStructure<T> nodeStructure,
                           Processor<OCSymbol> builder)
    {
        this.file = file;
        this.context = context;
        this.text = null;
        this.structure = structure;
        this.nodeStructure = nodeStructure;
        this.builder = builder;
        this.project = file.getProject();
    }

    public void processDeclarationsList(T root)
    {
        root = prepare(root);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(root, childrenRef);
        T[] children = childrenRef.get();
        IElementType predefClassType = null;

        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);

            // All four declaration forms go to processDeclaration; only a function definition
            // passes FUNCTION_DECLARATION, the rest pass null so processDeclarator chooses between
            // predeclaration, global variable and typedef. A K&R definition is recognised inside
            // processDeclaration by its own element type.
            if (tt == OCElementTypes.DECLARATION ||
                    tt == OCElementTypes.FUNCTION_PREDEFINITION ||
                    tt == OCElementTypes.FUNCTION_DEFINITION ||
                    tt == OCElementTypes.FUNCTION_KR_DEFINITION) {
                processDeclaration(child, builder, new DeclarationContext<T>(
                        tt == OCElementTypes.FUNCTION_DEFINITION ?
                                OCSymbolKind.FUNCTION_DECLARATION : null));
            }
            // A separate if chain from the one above: a declaration child matches none of these
            // branches and goes straight on to processDefines.
            if (tt == OCTokenTypes.CLASS_KEYWORD || tt == OCTokenTypes.PROTOCOL_KEYWORD) {
                predefClassType = tt;
            }
            else if (OCElementTypes.CLASSES.contains(tt) || tt == OCElementTypes.CLASS_PREDEF) {
                processClassDeclaration(child, builder, predefClassType);
            }
            else if (tt == OCElementTypes.COMPATIBILITY_ALIAS) {
                processCompatibilityAlias(child, builder, new DeclarationContext<T>());
            }
            else if (tt == OCElementTypes.CLASS_PREDEF_LIST)
            {
                // A predefinition list recurses with a fresh predefClassType, so the @class or
                // @protocol keyword counts only if it is a child of the list node itself.
                processDeclarationsList(child);
            }
            else if (tt == OCElementTypes.CPP_NAMESPACE)
            {
                processNamespace(child, builder, new DeclarationContext<T>());
            }
            else if (tt == OCElementTypes.CPP_NAMESPACE_ALIAS)
            {
                processNamespaceAlias(child, builder, new DeclarationContext<T>());
            }
            else if (tt == OCElementTypes.CPP_USING_STATEMENT)
            {
                processUsingStatement(child, builder, new DeclarationContext<T>());
            }
            else if (tt == OCElementTypes.CPP_EXTERN_BLOCK)
            {
                processDeclarationsList(child);
            }
            // the directives of a namespace or an extern block are processed with its members
            if (tt != OCElementTypes.CPP_NAMESPACE && tt != OCElementTypes.CPP_EXTERN_BLOCK) {
                processDefines(child);
            }
        }
    }

    private void processDefines(T root) {
        root = prepare(root);
        IElementType tt = type(root);
        if (tt == OCElementTypes.MACRO_DEFINITION)
        {
            processDefineDirective(root, true);
        }
        else if (tt == OCElementTypes.MACRO_UNDEFINITION)
        {
            processDefineDirective(root, false);
        }
        else if (tt == OCElementTypes.IMPORT_DIRECTIVE)
        {
            processImportDirective(root);
        }
        else if (tt == OCElementTypes.CPP_PRAGMA) {
            // the arc_cf_code_audited pragmas switch implicit bridging on and off for following declarations
            Ref<T[]> childrenRef = Ref.create(null);
            int count = structure.getChildren(root, childrenRef);
            T[] children = childrenRef.get();
            for (int i = 0; i < count; ++i) {
                T child = children[i];
                if (type(child) == OCTokenTypes.STRING_LITERAL) {
                    String pragmaKey = nodeText(child);
                     // Both tests run on each string literal and compare the whole literal
                     // including its quotes; a literal spelled with different spacing matches
                     // neither and leaves the flag unchanged.
                     if ("\"clang arc_cf_code_audited begin\"".equals(pragmaKey)) {
                        myImplicitBridgingOn = true;
                    }
                    if ("\"clang arc_cf_code_audited end\"".equals(pragmaKey)) {
                        myImplicitBridgingOn = false;
                    }
                }
            }
        }
        else
        {
            Ref<T[]> childrenRef = Ref.create(null);
            int count = structure.getChildren(root, childrenRef);
            T[] children = childrenRef.get();
            for (int i = 0; i < count; ++i) {
                T child = children[i];
                processDefines(child);
            }
        }
    }

    /**
     * Builds an alias symbol from a compatibility-alias node: the last identifier child is the
     * alias name and the last reference element is the aliased class, turned into a type through
     * processTypeElement. The symbol is emitted only when the name is not blank and a type was
     * produced.
     */
    private void processCompatibilityAlias(T node, Processor<OCSymbol> builder, DeclarationContext context)
    {
        node = prepare(node);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(node, childrenRef);
        T[] children = childrenRef.get();

        String name = null;
        int nameOffset = -1;
        OCType type = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);

            if (tt == OCTokenTypes.IDENTIFIER) {
                name = nodeText(child);
                nameOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
            }
            else if (tt == OCElementTypes.REFERENCE_ELEMENT) {
                OCTypeBuilder typeBuilder = new OCTypeBuilder(file, context);
                type = processTypeElement(child, typeBuilder, builder, context);
            }
        }

        if (!StringUtil.isEmptyOrSpaces(name) && type != null) {
            VirtualFile vFile = InclusionContext.getVirtualFile(file);
            OCCompatibilityAliasSymbol symbol = new OCCompatibilityAliasSymbol(project, vFile, nameOffset, name, type);
            builder.process(symbol);
        }
    }
    
    /**
     * Scans a class, category, protocol or predefinition node in two passes. The first pass only
     * collects the name, category, superclass, protocols, attributes and member nodes, because
     * member symbols need the class symbol as their parent and the class takes the members map at
     * construction; the second pass creates the class, fills that map and then emits the class.
     * Plain C declarations nested in the body are emitted at once to the given builder, not as
     * members.
     */
    public void processClassDeclaration(T classNode, Processor<OCSymbol> builder, IElementType predefClassType) {
        classNode = prepare(classNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(classNode, childrenRef);
        T[] children = childrenRef.get();

        IElementType classType = type(classNode);
        String name = null;
        String category = null;
        String superClassName = "";
        int nameOffset = -1;
        List<T> optionalMethodNodes = new ArrayList<T>();
        List<T> requiredMethodNodes = new ArrayList<T>();
        List<T> optionalPropertyNodes = new ArrayList<T>();
        List<T> requiredPropertyNodes = new ArrayList<T>();
        List<T> synthesizeNodes = new ArrayList<T>();
        List<String> attList = Collections.emptyList();
        T ivarsNode = null;
        List<String> protocolNames = Collections.emptyList();
        boolean isOptional = false;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            // The first identifier is the class name; a second bare identifier stops the scan, so
            // children after it are ignored.
            if (tt == OCTokenTypes.IDENTIFIER) {
                String id = nodeText(child);
                if (name == null) {
                    name = id;
                    nameOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
                }
                else {
                    break;
                }
            }
            else if (tt == OCElementTypes.CATEGORY_NAME) {
                // An empty category name marks a class extension such as @interface A () and
                // differs from null, which means no category at all.
                category = "";
                Ref<T[]> grChildrenRef = Ref.create(null);
                int grCount = structure.getChildren(child, grChildrenRef);
                T[] grChildren = grChildrenRef.get();
                for (int j = 0; j < grCount; ++j) {
                    T grChild = grChildren[j];
                    if (type(grChild) == OCTokenTypes.IDENTIFIER) {
                        category = nodeText(grChild);
                    }
                }
            }
            else if (tt == OCTokenTypes.OPTIONAL_KEYWORD) {
                // @optional and @required switch the mode for the methods and properties that
                // follow; before either keyword members count as required.
                isOptional = true;
            }
            else if (tt == OCTokenTypes.REQUIRED_KEYWORD) {
                isOptional = false;
            }
            else if (tt == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST) {
                synthesizeNodes.add(child);
            }
            else if (tt == OCElementTypes.METHOD) {
                if (isOptional) {
                    optionalMethodNodes.add(child);
                }
                else {
                    requiredMethodNodes.add(child);
                }
            }
            else if (tt == OCElementTypes.PROPERTY) {
                if (isOptional) {
                    optionalPropertyNodes.add(child);
                }
                else {
                    requiredPropertyNodes.add(child);
                }
            }
            else if (tt == OCElementTypes.INSTANCE_VARIABLES_LIST) {
                ivarsNode = child;
            }
            else if (tt == OCElementTypes.SUPER_CLASS_REF) {
                // Only the first reference counts as the superclass; without one the name stays
                // empty rather than null.
                List<String> names = collectReferenceNames(child);
                if (names.size() > 0) {
                    superClassName = names.get(0);
                }
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                attList = processAttributeList(child);
            }
            else if (tt == OCElementTypes.PROTOCOL_LIST) {
                protocolNames = collectReferenceNames(child);
            }
            else if (tt == OCElementTypes.DECLARATION || tt == OCElementTypes.FUNCTION_PREDEFINITION
                    || tt == OCElementTypes.FUNCTION_DEFINITION) {
                // Such a declaration becomes a global variable or, for a definition, a function,
                // and is sent to the outer builder as soon as it is met, before the class itself.
                processDeclaration(child, builder,
                        new DeclarationContext<T>(tt == OCElementTypes.FUNCTION_DEFINITION
                                                  ? OCSymbolKind.FUNCTION_DECLARATION : OCSymbolKind.GLOBAL_VARIABLE));
            }
        }

        if (name != null) {
            MostlySingularMultiMap<String, OCMemberSymbol> members = new MostlySingularMultiMap<String, OCMemberSymbol>();
            OCClassSymbol klass;
            VirtualFile vFile = InclusionContext.getVirtualFile(file);
            OCReferenceType superType = new OCReferenceType(superClassName, Collections.<String>emptyList());
            if (classType == OCElementTypes.INTERFACE) {
                klass = new OCInterfaceSymbol(project, vFile, nameOffset, name, attList, category, members, protocolNames,
                        superType);
            } else if (classType == OCElementTypes.IMPLEMENTATION) {
                klass = new OCImplementationSymbol(project, vFile, nameOffset, name, attList, category, members, superType);
            } else if (classType == OCElementTypes.PROTOCOL) {
                klass = new OCProtocolSymbol(project, vFile, nameOffset, name, attList, category, members, protocolNames, superType);
            } else if (classType == OCElementTypes.CLASS_PREDEF) {
                // A predefinition like @class A; or @protocol P; carries no members or category,
                // so both are null; the keyword remembered by processDeclarationsList decides
                // between protocol and interface.
                if (predefClassType == OCTokenTypes.PROTOCOL_KEYWORD) {
                    klass = new OCProtocolSymbol(project, vFile, nameOffset, name, attList, null, null, Collections.emptyList(), superType);
                } else {
                    klass = new OCInterfaceSymbol(project, vFile, nameOffset, name, attList, null, null, Collections.emptyList(), superType);
                }
            }
            else {
                // Reached only for an element type in OCElementTypes.CLASSES that none of the
                // branches above handle.
                throw new AssertionError("Unknown class kind");
            }

            // Members are added in a fixed order: required and optional methods, then properties,
            // synthesized properties and instance variables. The multimap keeps every value added
            // under a name, so a property foo and its getter foo both stay.
            for (T methodNode : requiredMethodNodes) {
                processMethod(methodNode, members, klass, false);
            }
            for (T methodNode : optionalMethodNodes) {
                processMethod(methodNode, members, klass, true);
            }
            for (T propertyNode : requiredPropertyNodes) {
                processProperty(propertyNode, members, klass, false);
            }
            for (T propertyNode : optionalPropertyNodes) {
                processProperty(propertyNode, members, klass, true);
            }
            for (T synthesizeNode : synthesizeNodes) {
                processSynthesizedProperties(synthesizeNode, members, klass);
            }
            // Instance variables become members, while types and enum constants declared inside
            // the ivar block go to the outer builder before the class is emitted.
            if (ivarsNode != null) {
                handleInstanceVariables(ivarsNode, members, klass, builder);
            }
            builder.process(klass);
        }
    }

    private void processSynthesizedProperties(T propertyNode, MostlySingularMultiMap<String, OCMemberSymbol> members, OCClassSymbol parent) {
        propertyNode = prepare(propertyNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(propertyNode, childrenRef);
        T[] children = childrenRef.get();

        boolean isSynthesize = false;
        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCTokenTypes.SYNTHESIZE_KEYWORD) {
                isSynthesize = true;
            }
            else if (tt == OCElementTypes.SYNTHESIZED_PROPERTY) {
                child = prepare(child);
                Ref<T[]> grChildrenRef = Ref.create(null);
                int grCount = structure.getChildren(child, grChildrenRef);
                T[] grChildren = grChildrenRef.get();
                T prop = null;
                T ivar = null;
                // The first reference child is the property and the second the backing instance
                // variable; any further reference replaces the second.
                for (int j = 0; j < grCount; j++) {
                    T grChild = grChildren[j];
                    if (type(grChild) == OCElementTypes.REFERENCE_ELEMENT) {
                        if (prop == null) {
                            prop = grChild;
                        }
                        else {
                            ivar = grChild;
                        }
                    }
                }
                if (ivar == null) {
                    ivar = prop;
                }

                String propName = nodeText(prop);
                String ivarName = nodeText(ivar);
                // Both symbols use the parent class's file; the synthesize symbol's offset is the
                // start of the whole entry, while the ivar's is the start of its own reference.
                members.add(propName, new OCSynthesizeSymbol(
                        project, parent.getContainingFile(), nodeStructure.getStartOffset(child), propName,
                        Collections.<String>emptyList(), parent, isSynthesize, ivar != prop ? ivarName : null));
                if (isSynthesize) {
                    members.add(ivarName, new OCInstanceVariableSymbol(
                            project, parent.getContainingFile(), nodeStructure.getStartOffset(ivar), ivarName,
                            Collections.<String>emptyList(), parent, OCUnknownType.INSTANCE, OCFieldVisibility.PRIVATE, propName));
                }
            }
        }
    }

    /**
     * Macro-substituted tokens come wrapped in a ForeignLeafType; unwrapping to the delegate lets
     * every comparison in this class treat them like ordinary tokens. nodeText checks the raw type
     * instead, to read the substituted value.
     */
    private IElementType type(T child) {
        IElementType type = nodeStructure.getTokenType(child);
        if (type instanceof ForeignLeafType) {
            type = ((ForeignLeafType)type).getDelegate();
        }
        return type;
    }

    /**
     * Returns the text of each REFERENCE_ELEMENT child in order; with none it returns the shared
     * empty list, which callers must not modify.
     */
    private List<String> collectReferenceNames(T protocolListNode) {
        List<String> answer = null;
        protocolListNode = prepare(protocolListNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(protocolListNode, childrenRef);
        T[] children = childrenRef.get();
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            if (type(child) == OCElementTypes.REFERENCE_ELEMENT) {
                if (answer == null) answer = new ArrayList<String>();
                answer.add(nodeText(child));
            }
        }
        return answer != null ? answer : Collections.<String>emptyList();
    }
    
    /**
     * Most walks call this before structure.getChildren so the flyweight structure can ready the
     * node's children.
     */
    private T prepare(T classNode)
    {
        return structure.prepareForGetChildren(classNode);
    }

    /**
     * Turns one property node into members. The attribute list, which precedes the declaration,
     * fills attributes and stringAttributes; the DECLARATION child is then processed with a
     * processor that, for each declarator, adds a property, a getter, a setter unless the property
     * is readonly, and under a newer compiler setting an implicit instance variable. All
     * properties of one node share the same attribute set and map.
     */
    public void processProperty(final T propertyNode, final MostlySingularMultiMap<String, OCMemberSymbol> members,
                                final OCClassSymbol parent, final boolean isOptional)
    {
        final T node = prepare(propertyNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(node, childrenRef);
        T[] children = childrenRef.get();

        final EnumSet<OCPropertySymbol.PropertyAttribute> attributes = EnumSet.noneOf(OCPropertySymbol.PropertyAttribute.class);
        final EnumMap<OCPropertySymbol.PropertyAttribute, String> stringAttributes =
                new EnumMap<OCPropertySymbol.PropertyAttribute, String>(OCPropertySymbol.PropertyAttribute.class);

        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType elementType = type(child);
            if (elementType == OCElementTypes.PROPERTY_ATTRIBUTES_LIST) {
                T attrList = prepare(child);
                Ref<T[]> attrsRef = Ref.create(null);
                int attrsCount = structure.getChildren(attrList, attrsRef);
                T[] attrs = attrsRef.get();
                for (int j = 0; j < attrsCount; j++) {
                    if (type(attrs[j]) == OCElementTypes.PROPERTY_ATTRIBUTE) {
                        T attr = prepare(attrs[j]);
                        Ref<T[]> attrKidsRef = Ref.create(null);
                        int attrKidsCount = structure.getChildren(attr, attrKidsRef);
                        T[] attrKids = attrKidsRef.get();
                        OCPropertySymbol.PropertyAttribute attribute = null;
                        // The first identifier of an attribute names it, e.g. nonatomic or getter;
                        // every recognised attribute except getter and setter goes into the set.
                        // For getter=isOn the next identifier isOn is stored as the GETTER string.
                        // If the first identifier is not a known attribute, attribute stays null
                        // and the next identifier is tried as a name.
                        for (int k = 0; k < attrKidsCount; k++) {
                            if (type(attrKids[k]) == OCTokenTypes.IDENTIFIER) {
                                if (attribute == null) {
                                    attribute = OCPropertySymbol.parseAttribute(nodeText(attrKids[k]));
                                    if (attribute != null && attribute != OCPropertySymbol.PropertyAttribute.GETTER
                                            && attribute != OCPropertySymbol.PropertyAttribute.SETTER) {
                                        attributes.add(attribute);
                                    }
                                }
                                else if (attribute == OCPropertySymbol.PropertyAttribute.GETTER
                                        || attribute == OCPropertySymbol.PropertyAttribute.SETTER) {
                                    String methodName = nodeText(attrKids[k]);
                                    stringAttributes.put(attribute, methodName);
                                }
                            }
                        }
                    }
                }
            }
            else if (elementType == OCElementTypes.DECLARATION || elementType == OCElementTypes.FUNCTION_PREDEFINITION) {
                // Declarators arrive through this processor; other symbols, such as a struct
                // declared in the property's type, are dropped.
                processDeclaration(child, new Processor<OCSymbol>() {
                    public boolean process(final OCSymbol symbol) {
                        if (!(symbol instanceof OCDeclaratorSymbol)) {
                            return true;
                        }
                        final OCPropertySymbol property = new OCPropertySymbol(project, symbol.getContainingFile(),
                                symbol.getOffset(), symbol.getName(), symbol.getAttributes(), parent, symbol.getType(), attributes, stringAttributes);
                        members.add(symbol.getName(), property);
                        // The getter has one selector part without a parameter and the property's
                        // type as return type; its name comes from the property, which already
                        // holds any getter override.
                        String methodName = property.getGetterName();
                        members.add(methodName,
                                new OCMethodSymbol(project, symbol.getContainingFile(),
                                        symbol.getOffset(),
                                        methodName, symbol.getAttributes(), parent,
                                        false, isOptional, false, symbol.getType(),
                                        Collections.singletonList(new OCMethodSymbol.SelectorPartSymbol(null, methodName)),
                                        property));
                        // The setter returns void and has one selector part whose parameter symbol
                        // reuses the property's name, type and offset.
                        if (!property.isReadonly()) {
                            methodName = property.getSetterName();
                            OCDeclaratorSymbol paramSymbol = new OCDeclaratorSymbol(project, symbol.getContainingFile(), symbol.getOffset(),
                                    null, symbol.getName(), symbol.getAttributes(), symbol.getType(), OCSymbolKind.PARAMETER);
                            members.add(methodName, new OCMethodSymbol(project, symbol.getContainingFile(),
                                    symbol.getOffset(), methodName, symbol.getAttributes(), parent, false, isOptional, false,
                                    OCVoidType.INSTANCE, Collections.singletonList(
                                    new OCMethodSymbol.SelectorPartSymbol(paramSymbol, methodName)), property));
                        }

                        // When OCCompilerSettings.isClang4OrHigher holds for the project, a
                        // private ivar named by OCNameSuggester is added with the property's type
                        // and linked back through the property name.
                        if (OCCompilerSettings.isClang4OrHigher(project)) {
                            String ivarName = OCNameSuggester.getClang4ImplicitIvarName(symbol.getName());
                            members.add(ivarName,
                                     new OCInstanceVariableSymbol(project, symbol.getContainingFile(), symbol.getOffset(),
                                             ivarName, Collections.<String>emptyList(), parent, symbol.getType(),
                                             OCFieldVisibility.PRIVATE, property.getName()));
                        }
                        return true;
                    }
                }, new DeclarationContext<T>());
            }
        }
    }

    /**
     * Builds one method symbol from a method node. Each selector part appends its keyword and
     * colon to selector and yields a part symbol, so - (void)setX:(int)x y:(int)y gives parts
     * setX: and y: and the selector setX:y:. A leading + makes the method static, an ellipsis
     * makes it variadic, and a missing return type defaults to a pointer to id. A method whose
     * selector stays empty is not added.
     */
    private void processMethod(T methodNode, MostlySingularMultiMap<String, OCMemberSymbol> members,
                               OCClassSymbol parent, boolean isOptional) {
        methodNode = prepare(methodNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(methodNode, childrenRef);
        T[] children = childrenRef.get();

        StringBuilder selector = new StringBuilder();
        boolean isStatic = false;
        boolean isVararg = false;
        OCType returnType = null;
        int offset = -1;
        List<OCMethodSymbol.SelectorPartSymbol> selectors = new ArrayList<OCMethodSymbol.SelectorPartSymbol>();
        List<String> attributeList = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCElementTypes.METHOD_SELECTOR_PART) {
                Ref<Integer> startOffsetRef = new Ref<Integer>();
                OCMethodSymbol.SelectorPartSymbol selectorPartSymbol = processSelectorPart(child, selector, null, startOffsetRef);
                if (selectorPartSymbol != null) {
                    selectors.add(selectorPartSymbol);
                }
                if (offset == -1 && !startOffsetRef.isNull()) {
                    offset = startOffsetRef.get().intValue();
                }
            }
            else if (tt == OCElementTypes.PARAMETER_DECLARATION) {
                // A C-style parameter after the selector parts becomes a part with a null name
                // holding the first declarator found in it, or null if there is none.
                CommonProcessors.FindFirstProcessor<OCDeclaratorSymbol> finder = new CommonProcessors.FindFirstProcessor<OCDeclaratorSymbol>();
                processParameterDeclaration(child, finder);
                final OCMethodSymbol.SelectorPartSymbol syntheticSelector = new OCMethodSymbol.SelectorPartSymbol(finder.getFoundValue(), null);
                selectors.add(syntheticSelector);
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                // Attributes from several places are merged into the first list seen, which grows
                // in place.
                if (attributeList != null) {
                    attributeList.addAll(processAttributeList(child));
                }
                else {
                    attributeList = processAttributeList(child);
                }
            }
            else if (tt == OCElementTypes.TYPE_ELEMENT) {
                // The return type gets its own context so that attributes written inside the type
                // element can be collected from it and merged into the method's attributes.
                DeclarationContext returnContext = new DeclarationContext();
                returnType = processTypeElement(child, new OCTypeBuilder(file, returnContext), builder, returnContext);
                List attributes = returnContext.getAttributes();
                if (attributeList != null) {
                    if (attributes != null) {
                        attributeList.addAll(attributes);
                    }
                }
                else {
                    attributeList = attributes;
                }
            }
            else if (tt == OCTokenTypes.PLUS) {
               isStatic = true; 
            }
            else if (tt == OCTokenTypes.ELLIPSIS) {
                isVararg = true;
            }
        }
        if (attributeList == null) {
            attributeList = Collections.emptyList();
        }
        // Without a named selector part, the method node's own start offset is used.
        if (offset == -1) {
            offset = nodeStructure.getStartOffset(methodNode);
        }
        if (selector.length() > 0) {
            members.add(selector.toString(),
                    new OCMethodSymbol(project,
                            InclusionContext.getVirtualFile(file),
                            offset, selector.toString(),
                            attributeList, parent,
                            isStatic, isOptional, isVararg,
                            (returnType != null) ? returnType : OCIdType.pointerToID(project),
                            selectors,
                            null));
        }
    }

    /**
     * Routes the symbols of an instance-variable block: instance variables join the class members,
     * types and enum constants declared inline go to ownerBuilder, and any other symbol is
     * dropped.
     */
    private void handleInstanceVariables(T ivarsNode, final MostlySingularMultiMap<String, OCMemberSymbol> members,
                                         OCClassSymbol parent, final Processor<OCSymbol> ownerBuilder) {
        processInstanceVariables(ivarsNode, new Processor<OCSymbol>() {
            public boolean process(OCSymbol symbol) {
                if (symbol instanceof OCInstanceVariableSymbol) {
                    members.add(symbol.getName(), (OCMemberSymbol) symbol);
                }
                else if (symbol.getKind().isType() || symbol.getKind() == OCSymbolKind.ENUM_CONST) {
                    ownerBuilder.process(symbol);
                }
                return true;
            }

        }, parent);
    }

    /**
     * Reads one selector part, appending its keyword and colon to builder. The first identifier is
     * the keyword and the second the parameter name; a colon extends the name, and a part with
     * only a colon is named ":". Example: value:(NSString *)s gives the part value: with a
     * parameter s typed from the type element, and appends value: to builder. Returns null when
     * the part has neither identifier nor colon; startOffset is set only from the keyword.
     */
    @Nullable
    public OCMethodSymbol.SelectorPartSymbol processSelectorPart(T selectorNode,
                                                                 StringBuilder builder,
                                                                 TextRange scope, Ref<Integer> startOffset) {
        selectorNode = prepare(selectorNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(selectorNode, childrenRef);
        T[] children = childrenRef.get();
        String selectorName = null;
        String parameterName = null;
        OCType paramType = OCIdType.pointerToID(project);
        boolean passByReference = false;
        int offset = nodeStructure.getStartOffset(selectorNode);
        List<String> stringAttributes = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            // offset follows the latest identifier, so the parameter symbol sits at its own name
            // rather than at the keyword.
            if (tt == OCTokenTypes.IDENTIFIER) {
                offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
                if (selectorName == null) {
                    startOffset.set(offset);
                    selectorName = nodeText(child);
                    builder.append(selectorName);
                }
                else {
                    parameterName = nodeText(child);
                }
            }
            else if (tt == OCTokenTypes.COLON) {
                if (selectorName != null) {
                    selectorName = selectorName + ":";
                }
                else {
                    selectorName = ":";
                }
                builder.append(':');
            }
            else if (tt == OCElementTypes.TYPE_ELEMENT) {
                DeclarationContext declarationContext = new DeclarationContext();
                OCTypeBuilder typeBuilder = new OCTypeBuilder(file, declarationContext);
                // this.builder is named explicitly because the builder parameter here holds the
                // selector text; symbols declared inside the parameter type go to the driver's own
                // sink.
                paramType = processTypeElement(child, typeBuilder, this.builder, declarationContext);
                passByReference = typeBuilder.isPassByReference();
                List<String> attributes = declarationContext.getAttributes();
                if (attributes != null) {
                    if (stringAttributes != null) {
                        stringAttributes.addAll(attributes);
                    }
                    else {
                        stringAttributes = attributes;
                    }
                }
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                if (stringAttributes != null) {
                    stringAttributes.addAll(processAttributeList(child));
                }
                else {
                    stringAttributes = processAttributeList(child);
                }
            }
        }
        if (selectorName != null) {
            OCDeclaratorSymbol parameter = null;
            if (parameterName != null) {
                if (stringAttributes == null) {
                    stringAttributes = Collections.emptyList();
                }
                OCQualifiedName qualifiedName = OCNamesInternary.getQualifiedName(parameterName);
                // Of the seven flags only the pass-by-reference one can be set here, taken from
                // the type builder after the parameter type was read.
                int attributes = OCDeclaratorSymbol.Attributes.create(false, false, false, false, false, passByReference, false);
                parameter = new OCDeclaratorSymbol(project,
                        InclusionContext.getVirtualFile(file),
                        offset, null,
                        qualifiedName,
                        stringAttributes, paramType,
                        OCSymbolKind.PARAMETER,
                        ArrayUtil.EMPTY_INT_ARRAY, Collections.<OCTypeParameterSymbol>emptyList(),
                        attributes, scope, null);
            }
            return new OCMethodSymbol.SelectorPartSymbol(parameter, selectorName);
        }
        return null;
    }

    /**
     * Walks an ivar block with a visibility that starts at the default for instance variables and
     * changes at each visibility keyword, applying to the declarations that follow. Passing the
     * class as parent together with that visibility is what makes processDeclarator build
     * instance-variable symbols.
     */
    private void processInstanceVariables(T parentNode, Processor<OCSymbol> builder, OCClassSymbol parent) {
        parentNode = prepare(parentNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(parentNode, childrenRef);
        T[] children = childrenRef.get();
        OCFieldVisibility curScope = OCFieldVisibility.getDefaultScope(OCSymbolKind.INSTANCE_VARIABLE);
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(tt)) {
                curScope = OCFieldVisibility.getVisibilityFromElementType(tt);
            }
            else if (tt == OCElementTypes.DECLARATION) {
                processDeclaration(child,
                        builder, new DeclarationContext<T>(null, parent,
                        null, curScope, null));
            }
        }
    }

    /**
     * Handles namespace A = B::C;. The alias name is the identifier that
     * TokenHelper.isIdentForSure accepts; the target is the qualified name of the reference
     * element, turned into a global reference from the parent symbol, and the symbol sits at the
     * start of the alias node. Without a target nothing is emitted, while a missing name still
     * yields a symbol.
     */
    public void processNamespaceAlias(T alias, Processor<OCSymbol> builder, DeclarationContext context)
    {
        alias = prepare(alias);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(alias, childrenRef);
        T[] children = childrenRef.get();
        String name = null;
        OCQualifiedName qualifiedName = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCTokenTypes.IDENTIFIER && OCTokenTypes.TokenHelper.isIdentForSure(nodeText(child))) {
                name = nodeText(child);
            }
            else if (tt == OCElementTypes.REFERENCE_ELEMENT)
            {
                qualifiedName = processQualifiedName(child, qualifiedName, context);    
            }
        }
        if (qualifiedName != null)
        {
            VirtualFile virtualFile = InclusionContext.getVirtualFile(file);
            int startOffset = nodeStructure.getStartOffset(alias);
            OCSymbolReference reference = OCSymbolReference.getGlobalReference(qualifiedName, context.getParentSymbol());
            OCNamespaceAliasSymbol result = new OCNamespaceAliasSymbol(
                    project, virtualFile, startOffset, name, reference);
            builder.process(result);
        }
    }

    /**
     * Handles three using forms: using namespace X; gives a NAMESPACE_USING_SYMBOL, using X::y; a
     * SYMBOL_USING_SYMBOL, and using T = type; an OCAliasUsingSymbol carrying the aliased type.
     * The first chain below classifies keywords and the alias name; the second, independent chain
     * reads the qualified name or the aliased type. A qualified name wins over an alias when both
     * are present.
     */
    public void processUsingStatement(T statement, Processor<OCSymbol> builder, DeclarationContext<T> context) 
    {
        statement = prepare(statement);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(statement, childrenRef);
        T[] children = childrenRef.get();
        OCSymbolKind kind = OCSymbolKind.SYMBOL_USING_SYMBOL;
        OCQualifiedName qualifiedName = null;
        String name = null;
        OCType type = null;
        int nameOffset = 0;
        VirtualFile virtualFile = InclusionContext.getVirtualFile(file);
        Object parent = context.getParent();
        TextRange scope = parent instanceof OCElement ? ((OCElement) parent).getTextRange() : null;
        OCSymbol result = null;
        
        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);

            // Template parameter nodes are stored on the context and only turned into symbols when
            // the aliased type is reached.
            if (tt == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
                context.getTemplateParameters().add(child);
            }
            else if (isCppKeyword(child, OCTokenTypes.USING_CPP_KEYWORD)) {
                continue;
            }
            else if (isCppKeyword(child, OCTokenTypes.NAMESPACE_CPP_KEYWORD)) {
                // The namespace keyword arrives as an identifier in C++ files and is caught here
                // before the identifier branch could take it as the name.
                kind = OCSymbolKind.NAMESPACE_USING_SYMBOL;
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                name = nodeText(child);
                nameOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
            }

            // A leading :: starts the qualified name at the global scope.
            if (tt == OCTokenTypes.COLON2X && qualifiedName == null) {
                qualifiedName = OCQualifiedName.GLOBAL;
            }
            else if (tt == OCElementTypes.REFERENCE_ELEMENT) {
                // A reference counts only before any identifier, so in the alias form, where the
                // alias name comes first, a later reference does not set a qualified name.
                if (name == null) {
                    qualifiedName = processQualifiedName(child, qualifiedName, context);
                    nameOffset = getComplexOffsetFromNode(child);
                }
            }
            else if (tt == OCElementTypes.TYPE_ELEMENT){
                List<OCTypeParameterSymbol> templateParameters;
                if (!context.getTemplateParameters().isEmpty()) {
                    templateParameters = new ArrayList<OCTypeParameterSymbol>();
                    for (T params : context.getTemplateParameters()) {
                        processTemplateParameterList(params, templateParameters, context);
                        ((ArrayList)templateParameters).trimToSize();
                    }
                }
                else {
                    templateParameters = Collections.<OCTypeParameterSymbol>emptyList();
                }
                
                // The alias symbol is created before its type is read so that the type builder's
                // context can name the alias as parent symbol; the type is attached afterwards.
                result = new OCAliasUsingSymbol(project, virtualFile, 
                        nameOffset, name, context.getParentSymbol(), templateParameters, scope);
                
                DeclarationContext aliasContext = new DeclarationContext(null, null, 
                        (OCSymbolWithQualifiedName)result, null, null);
                OCTypeBuilder innerBuilder = new OCTypeBuilder(file, aliasContext);
                type = processTypeElement(child, innerBuilder, builder, context);
                ((OCAliasUsingSymbol)result).setType(type);
            }
        }

        // A qualified name with a final name produces an OCUsingSymbol, local to the context's PSI
        // element when there is one and otherwise global from the parent symbol; it replaces any
        // alias symbol built above.
        if (qualifiedName != null && qualifiedName.getName() != null) {
            OCSymbolReference reference;
            if (context.localContext instanceof PsiElement) {
                reference = OCSymbolReference.getLocalReference(
                        qualifiedName, (PsiElement) context.localContext);
            }
            else {
                reference = OCSymbolReference.getGlobalReference(
                        qualifiedName, context.getParentSymbol());
            }
            result = new OCUsingSymbol(
                    project, virtualFile, nameOffset, reference, 
                    kind, context.getVisibility(), 
                    Collections.<String>emptyList(), scope);
        }

        // A statement with neither a usable qualified name nor a type emits nothing.
        if (result != null) {
            builder.process(result);
        }
    }

    /**
     * Handles a namespace block. The namespace symbol is created lazily at the first brace or
     * member, once any name has been seen: a named namespace gets a new OCNamespaceSymbol whose
     * own builder receives the members, while an unnamed one sends members straight to the outer
     * builder with the outer parent symbol. A named namespace is emitted to the outer builder
     * after its members; an inline one is also followed by a using-namespace symbol so its members
     * are reachable from the enclosing scope.
     */
    public void processNamespace(T namespace, Processor<OCSymbol> builder, DeclarationContext context)
    {
        namespace = prepare(namespace);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(namespace, childrenRef);
        T[] children = childrenRef.get();

        String name = null;
        boolean inline = false;
        OCSymbolWithQualifiedName result = null;
        Processor<OCSymbol> namespaceBuilder = null;

        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);
            
            // The keyword arrives as an identifier in C++ files and must be caught before the
            // identifier branch, which would otherwise take it as the name.
            if (isCppKeyword(child, OCTokenTypes.NAMESPACE_CPP_KEYWORD)) {
                // the keyword itself declares nothing
            }
            else if (tt == OCTokenTypes.INLINE_KEYWORD) {
                inline = true;
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                name = nodeText(child);
            }
            else  if (tt == OCElementTypes.DECLARATION ||
                    tt == OCElementTypes.FUNCTION_PREDEFINITION ||
                    tt == OCElementTypes.FUNCTION_DEFINITION ||
                    tt == OCElementTypes.CPP_NAMESPACE ||
                    tt == OCElementTypes.CPP_NAMESPACE_ALIAS ||
                    tt == OCElementTypes.CPP_USING_STATEMENT ||
                    tt == OCTokenTypes.LBRACE)
            {
                if (namespaceBuilder == null) {
                    if (name != null) {
                        VirtualFile virtualFile = InclusionContext.getVirtualFile(file);
                        int startOffset = nodeStructure.getStartOffset(namespace);
                        OCNamespaceSymbol namespaceSymbol = new OCNamespaceSymbol(
                                project, virtualFile, startOffset, context.getParentSymbol(),
                                OCNamesInternary.getQualifiedName(name),
                                Collections.emptyList(), null, null);
                        result = namespaceSymbol;
                        namespaceBuilder = namespaceSymbol.getBuilder();
                    }
                    else {
                        // Example: namespace { int x; } never sees an identifier, so result is the
                        // enclosing parent symbol and x goes to the outer builder.
                        result = context.getParentSymbol();
                        namespaceBuilder = builder;
                    }
                }
                
                if (tt == OCElementTypes.DECLARATION ||
                        tt == OCElementTypes.FUNCTION_PREDEFINITION ||
                        tt == OCElementTypes.FUNCTION_DEFINITION) 
                {
                    processDeclaration(child, namespaceBuilder, new DeclarationContext<T>(
                            tt == OCElementTypes.FUNCTION_DEFINITION ?
                                    OCSymbolKind.FUNCTION_DECLARATION : null, null, result, null, null));
                } 
                else if (tt == OCElementTypes.CPP_NAMESPACE) 
                {
                    processNamespace(child, namespaceBuilder, new DeclarationContext<T>(
                            null, null, result, null, null));
                }
                else if (tt == OCElementTypes.CPP_NAMESPACE_ALIAS)
                {
                    // Unlike the other members, aliases are sent to the outer builder, not into
                    // the namespace.
                    processNamespaceAlias(child, builder, new DeclarationContext<T>(
                            null, null, result, null, null));
                }
                else if (tt == OCElementTypes.CPP_USING_STATEMENT) 
                {
                    processUsingStatement(child, namespaceBuilder, new DeclarationContext<T>(
                            null, null, result, null, null));
                }
            }
            // Directives are handled in member order; nested namespaces are skipped because their
            // own call handles theirs.
            if (tt != OCElementTypes.CPP_NAMESPACE) {
                processDefines(child);
            }
        }

        // An unnamed namespace emits nothing itself, its members having gone out already.
        if (name != null && result != null && builder != null) {
            builder.process(result);
            // The using symbol has no file and offset 0 and refers to the namespace by its plain
            // name from the enclosing parent symbol.
            if (inline) {
                builder.process(new OCUsingSymbol(
                        project, null, 0, 
                        OCSymbolReference.getGlobalReference(
                                new OCQualifiedName(name), context.getParentSymbol()), 
                        OCSymbolKind.NAMESPACE_USING_SYMBOL, null, 
                        Collections.<String>emptyList(), null));
            }
        }
    }

    /**
     * Reads one declaration: specifiers and attributes go into context, the type element into a
     * shared OCTypeBuilder, and each declarator to processDeclarator, which works on a copy of
     * that builder. So int *a, b; yields a pointer a and a plain int b. Afterwards, if the
     * declaration's type is an enum, its constants are given that enum type.
     */
    public void processDeclaration(T declaration, Processor<OCSymbol> builder, DeclarationContext context)
    {
        declaration = prepare(declaration);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(declaration, childrenRef);
        T[] children = childrenRef.get();

        boolean wasType = false;
        OCTypeBuilder typeBuilder = new OCTypeBuilder(file, context);
        // Walking backwards and overwriting leaves the earliest PARAMETER_LIST child in the
        // context.
        if (type(declaration) == OCElementTypes.FUNCTION_KR_DEFINITION) {
            // K&R definitions declare parameter types after the declarator; remember the first parameter list
            for (int i = count - 1; i >= 0; i--) {
                T child = children[i];
                if (type(child) == OCElementTypes.PARAMETER_LIST) {
                    context.myKRParamterList = child;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);

            if (tt == OCElementTypes.ATTRIBUTES) {
                context.addAttributes(processAttributeList(child));
            }
            else if (tt == OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST) {
                context.getTemplateParameters().add(child);
            }
            else if (tt == OCTokenTypes.EXTERN_KEYWORD) {
                // extern overrides the kind passed in; for variables this gives
                // GLOBAL_VARIABLE_PREDEFINITION.
                context.setDeclaratorType(OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION);
                context.setExtern(true);
            }
            else if (isCppKeyword(child, OCTokenTypes.EXPLICIT_CPP_KEYWORD))
            {
                context.setExplicit(true);
            }
            else if (tt == OCTokenTypes.STATIC_KEYWORD) {
                context.setStatic(true);
            }
            else if (isCppKeyword(child, OCTokenTypes.MUTABLE_CPP_KEYWORD)) {
                context.setMutable(true);
            }
            else if (isCppKeyword(child, OCTokenTypes.VIRTUAL_CPP_KEYWORD)) {
                context.setVirtual(true);
            }
            else if (isCppKeyword(child, OCTokenTypes.FRIEND_CPP_KEYWORD)) {
                context.setFriend(true);
            }
            else if (tt == OCElementTypes.DECLARATOR) {
                // A declarator before any type element, e.g. a constructor A();, marks the context
                // so constructors can be recognised.
                if (!wasType) {
                    context.setDeclarationWithoutType(true);
                }
                processDeclarator(child, typeBuilder, builder, context);
            }
            else if (tt == OCElementTypes.TYPE_ELEMENT) {
                wasType = true;
                boolean hasDeclarator = false;
                // Looks ahead for a declarator before the type is processed, because
                // processStruct, reached from processTypeElement, needs to know whether the type
                // stands alone as in struct S { ... };.
                for (int j = i + 1; j < count; j++) {
                    if (type(children[j]) == OCElementTypes.DECLARATOR) {
                        hasDeclarator = true;
                        break;
                    }
                }
                context.setDeclarationWithoutDeclarators(!hasDeclarator);
                processTypeElement(child, typeBuilder, builder, context);
            }
            else if (tt == OCTokenTypes.AUTO_KEYWORD) {
                // auto sits outside the type element, so it is fed to the builder directly.
                typeBuilder.learn(tt);
            }
        }
        // Enum constants were created while the enum body was walked, before the enum type
        // existed; once the declaration's type is known they are retyped to it.
        OCType type = typeBuilder.getResult();
        if (type instanceof OCStructType && ((OCStructType) type).getKind() == OCSymbolKind.ENUM) {
            for (OCDeclaratorSymbol symbol : ((OCStructType) type).getFields()) {
                symbol.setType(type);
            }
        }
    }

    /**
     * In C++ files keywords such as virtual or namespace reach this class as IDENTIFIER tokens, so
     * they are matched by comparing the text with the keyword element type's name; in any other
     * file this returns false and the word stays an ordinary identifier.
     */
    private boolean isCppKeyword(T child, OCElementType keyword) {
        return file.isCpp() && type(child) == OCTokenTypes.IDENTIFIER &&
                keyword.getName().equals(nodeText(child));
    }

    /**
     * Recurses down the first-child chain, combining each node's complex offset with its first
     * child's through OCSymbolOffsetUtil.adjast; a node without children returns its own offset.
     */
    public int getComplexOffsetFromNode(T node) {
        node = prepare(node);
        final int offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, node);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(node, childrenRef);
        if (count == 0) {
            return offset;
        }
        T[] children = childrenRef.get();
        return OCSymbolOffsetUtil.adjast(offset, getComplexOffsetFromNode(children[0]));
    }

    /**
     * Feeds a type element to typeBuilder token by token and returns its result, wrapped in a
     * function type when a parameter list was seen. Struct, enum and union nodes are built by
     * processStruct, references by processReference. After typeof or decltype the expression
     * operand is not analysed: the type becomes an OCAutoType at the expression's offset, and the
     * surrounding parentheses are skipped.
     */
    public OCType processTypeElement(T typeElement, OCTypeBuilder typeBuilder, Processor<OCSymbol> builder,
                                     DeclarationContext context) {
        typeElement = prepare(typeElement);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(typeElement, childrenRef);
        T[] children = childrenRef.get();
        List<OCType> parameterTypes = null;
        List<String> parameterNames = null;
        boolean wasTypeOf = false;
        boolean first = true;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);

            // Only a parenthesis as the very first child is skipped; later ones go to the builder
            // unless they follow a typeof.
            if (first && tt == OCTokenTypes.LPAR) {
                first = false;
                continue;
            }
            first = false;
            if (tt == OCElementTypes.STRUCT || tt == OCElementTypes.ENUM || tt == OCElementTypes.UNION) {
                processStruct(child, typeBuilder, builder, context);
            } 
            else if (tt == OCElementTypes.REFERENCE_ELEMENT) {
                processReference(child, typeBuilder, context);
            } 
            else if (tt == OCElementTypes.PARAMETER_LIST) {
                parameterTypes = new ArrayList<OCType>();
                parameterNames = new ArrayList<String>();
                processParameterList(child, null, parameterTypes, context, parameterNames);
            } 
            else if (tt == OCTokenTypes.BLOCK_KEYWORD) {
                context.setBlockModifiable(true);
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                context.addAttributes(processAttributeList(child));
            } 
            else if (tt == OCTokenTypes.STATIC_KEYWORD) {
                context.setStatic(true);
            }
            else if (isCppKeyword(child, OCTokenTypes.MUTABLE_CPP_KEYWORD)) {
                context.setMutable(true);
            }
            else if (tt == OCTokenTypes.TYPEOF_KEYWORD || isCppKeyword(child, OCTokenTypes.DECLTYPE_CPP_KEYWORD)) {
                wasTypeOf = true;
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                typeBuilder.learn(tt, nodeText(child));
            }
            else if (OCElementTypes.EXPRESSIONS.contains(tt) && wasTypeOf) {
                int initializerOffset = getComplexOffsetFromNode(child);
                VirtualFile vFile = InclusionContext.getVirtualFile(file);
                OCAutoType type = new OCAutoType(project, vFile, initializerOffset);
                typeBuilder.learnBaseType(type);
            }
            else if ((tt == OCTokenTypes.LPAR || tt == OCTokenTypes.RPAR) && wasTypeOf) {
                continue;
            }
            else {
                // Any other token is passed on as a bare element type for the builder to
                // interpret.
                typeBuilder.learn(tt);
            }
        }
        // With no parameter list, createFunction is called with null lists.
        return typeBuilder.createFunction(typeBuilder.getResult(), parameterTypes, parameterNames, true);
    }

    /**
     * Builds a struct, class, union or enum. The symbol is created at the first brace or member,
     * so the kind, name, qualifier, bases and specialization seen before the body are known. A
     * node without a body gets a symbol with null members at the end and only a textual reference
     * in the type builder; a node with a body gives an OCStructType. Members are processed into
     * the struct symbol's own builder; the struct itself is emitted to builder only when it has a
     * name.
     */
    public void processStruct(T structNode, OCTypeBuilder typeBuilder, Processor<OCSymbol> builder,
                              DeclarationContext<T> context) {
        structNode = prepare(structNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(structNode, childrenRef);
        T[] children = childrenRef.get();
        T baseClause = null;
        T specialization = null;
        OCStructSymbol structSymbol = null;
        String name = null;
        OCQualifiedName qualifier = null;
        List<OCTypeArgument> templateSpecialization = null;
        OCSymbolKind kind = OCSymbolKind.STRUCT;
        OCSymbolKind contextType = OCSymbolKind.STRUCT_FIELD;
        List<String> attributeList = context.getAttributes();
        boolean enumClass = false;
        VirtualFile vFile = InclusionContext.getVirtualFile(file);
        int startOffset = nodeStructure.getStartOffset(structNode);
        Object parent = context.getParent();
        TextRange scope = parent instanceof OCElement ? ((OCElement) parent).getTextRange() : null;

        // Stays null until a struct or class keyword sets both; a union or enum keeps null unless
        // a visibility keyword appears.
        OCFieldVisibility curVisibility = null;
        OCFieldVisibility defaultVisibility = null;
        // Filled through the member contexts with initializer texts; stored on the symbol only if
        // any were found.
        Map<OCDeclaratorSymbol, String> enumInitializers = new HashMap<OCDeclaratorSymbol, String>();

        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);

            if (tt == OCTokenTypes.COLON2X && qualifier == null) {
                qualifier = OCQualifiedName.GLOBAL;
            }
            else if (tt == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
                qualifier = processQualifiedName(child, qualifier, context);
            }
            else if (tt == OCTokenTypes.LBRACE ||
                    tt == OCElementTypes.CPP_USING_STATEMENT ||
                    tt == OCElementTypes.DECLARATION ||
                    tt == OCElementTypes.FUNCTION_PREDEFINITION ||
                    tt == OCElementTypes.FUNCTION_DEFINITION)
            {
                // Creation at the first body element: bases and template parameters start as
                // mutable lists when needed and are filled after construction, so base types and
                // template parameters can be built with this struct as their parent symbol.
                if (structSymbol == null) {
                    List<Pair<OCType, OCFieldVisibility>> bases =
                            baseClause != null ? new ArrayList<Pair<OCType, OCFieldVisibility>>()
                                               : Collections.<Pair<OCType, OCFieldVisibility>>emptyList();
                    OCQualifiedName ocQualifiedName = OCNamesInternary.intern(new OCQualifiedName(qualifier, name));
                    List<OCTypeParameterSymbol> templateParameters;
                    if (!context.getTemplateParameters().isEmpty()) {
                        templateParameters = new ArrayList<OCTypeParameterSymbol>();
                    }
                    else {
                        templateParameters = Collections.<OCTypeParameterSymbol>emptyList();
                    }
                    if (specialization != null) {
                        templateSpecialization = new ArrayList<OCTypeArgument>();
                    }
                    structSymbol = new OCStructSymbol(
                            project, vFile, startOffset, context.getParentSymbol(),
                            ocQualifiedName, Collections.<String>emptyList(), kind, bases,
                            templateParameters, templateSpecialization,
                            new MostlySingularMultiMap<String, OCSymbol>(), scope,
                            context.getVisibility(), false, enumClass);
                    if (specialization != null) {
                        DeclarationContext declarationContext = new DeclarationContext(null, null, structSymbol, null, null);
                        processTemplateArgumentList(specialization, templateSpecialization, declarationContext);
                    }
                    processStructBaseClause(baseClause, structSymbol, defaultVisibility, bases);
                    for (T params : context.getTemplateParameters()) {
                        processTemplateParameterList(params,
                                templateParameters, new DeclarationContext(null, null, structSymbol, null, null));
                        ((ArrayList)templateParameters).trimToSize();
                    }
                }

                // The brace itself only triggers creation; a using statement inside the body is
                // sent to the struct's builder with the current visibility.
                if (tt != OCTokenTypes.LBRACE) {
                    if (tt == OCElementTypes.CPP_USING_STATEMENT) {
                        DeclarationContext innerContext = new DeclarationContext(
                                null, null, structSymbol, curVisibility, null);
                        processUsingStatement(child, structSymbol.getBuilder(), innerContext);
                    }
                    else {
                        final OCStructSymbol struct = structSymbol;
                        final Processor<OCSymbol> structBulder = structSymbol.getBuilder();
                        final OCSymbolKind myKind = kind;
                        final boolean myIsEnumClass = enumClass;
                        // An anonymous struct-like member, as in struct { int a; }; inside another
                        // struct, has its members emitted to the enclosing builder too, so a is
                        // reachable from the outer struct. Members of an anonymous type and enum
                        // constants take the struct's parent as container rather than the struct.
                        final boolean myAnonymous = context.isDeclarationWithoutDeclarators && name == null && kind.isStructLike();
                        OCSymbolKind memberKind = contextType;
                        if (tt == OCElementTypes.FUNCTION_DEFINITION) {
                            memberKind = OCSymbolKind.FUNCTION_DECLARATION;
                        }

                        DeclarationContext<T> declarationContext = new DeclarationContext<T>(
                                memberKind, context.getParent(),
                                !myAnonymous && myKind != OCSymbolKind.ENUM ? structSymbol : structSymbol.getParent(),
                                curVisibility, context.localContext);
                        declarationContext.enumInitializers = enumInitializers;
                        processDeclaration(child, new Processor<OCSymbol>() {
                            public boolean process(OCSymbol symbol) {
                                boolean addToParent = false;
                                if (symbol instanceof OCDeclaratorSymbol) {
                                    OCDeclaratorSymbol dcl = (OCDeclaratorSymbol) symbol;
                                    // Constants of a plain enum, and friend functions defined in
                                    // the body, are also sent to the enclosing builder; constants
                                    // of an enum class stay scoped. Example: enum E { A }; makes A
                                    // visible beside E, while enum class F { B }; keeps B inside
                                    // F.
                                    addToParent = !myIsEnumClass && myKind == OCSymbolKind.ENUM &&
                                            dcl.getKind() == OCSymbolKind.ENUM_CONST;
                                }
                                else if (symbol instanceof OCFunctionSymbol) {
                                    if (((OCFunctionSymbol) symbol).isFriendFunction() && symbol.isDefinition()) {
                                        addToParent = true;
                                    }
                                }
                                structBulder.process(symbol);
                                if (addToParent || myAnonymous && struct.getParent() instanceof OCStructSymbol && builder != null) {
                                    builder.process(symbol);
                                }
                                return true;
                            }
                        }, declarationContext);
                    }
                }
            }
            else if (tt == OCTokenTypes.STRUCT_KEYWORD) {
                // struct defaults to public and class to private, but only if no visibility was
                // set before, so a later keyword does not override it.
                kind = OCSymbolKind.STRUCT;
                if (curVisibility == null) {
                    curVisibility = defaultVisibility = OCFieldVisibility.PUBLIC;
                }
            }
            else if (isCppKeyword(child, OCTokenTypes.CLASS_CPP_KEYWORD)) {
                if (kind != OCSymbolKind.ENUM) {
                    kind = OCSymbolKind.STRUCT;
                    if (curVisibility == null) {
                        curVisibility = defaultVisibility = OCFieldVisibility.PRIVATE;
                    }
                }
                else {
                    // In enum class the class word only marks the enum as scoped; the kind stays
                    // ENUM.
                    enumClass = true;
                    continue;
                }
            }
            else if (tt == OCTokenTypes.ENUM_KEYWORD) {
                // Members of an enum become enum constants instead of fields.
                kind = OCSymbolKind.ENUM;
                contextType = OCSymbolKind.ENUM_CONST;
            } 
            else if (tt == OCTokenTypes.UNION_KEYWORD) {
                kind = OCSymbolKind.UNION;
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                // In C++ files public, private and protected arrive as identifiers; they change
                // the visibility for the following members. Any other identifier is the type's
                // name, and the symbol's offset moves to it.
                String text = nodeText(child);
                OCElementType type = OCTokenTypes.TokenHelper.getToken(text);
                if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(type)) {
                    curVisibility = OCFieldVisibility.getVisibilityFromElementType(type);
                }
                else {
                    name = text;
                    startOffset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child);
                }
            }
            else if (tt == OCElementTypes.REFERENCE_ELEMENT) {
                // A qualified name such as struct A::B gives name B and qualifier A.
                OCQualifiedName qualifiedName = processQualifiedName(child, null, context);
                name = qualifiedName.getName();
                startOffset = getComplexOffsetFromNode(child);
                qualifier = qualifiedName.getQualifier();
            }
            else if (tt == OCElementTypes.CPP_BASE_CLAUSE) {
                baseClause = child;
            }
            else if (tt == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
                specialization = child;
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                if (attributeList != null) {
                    attributeList.addAll(processAttributeList(child));
                }
                else {
                    attributeList = processAttributeList(child);
                }
            }
        }

        if (attributeList == null) {
            attributeList = Collections.emptyList();
        }
        if (structSymbol == null) {
            List<OCTypeParameterSymbol> templateParameters;
            if (!context.getTemplateParameters().isEmpty()) {
                templateParameters = new ArrayList<OCTypeParameterSymbol>();
            }
            else {
                templateParameters = Collections.<OCTypeParameterSymbol>emptyList();
            }
            OCQualifiedName qualifiedName = OCNamesInternary.intern(new OCQualifiedName(qualifier, name));
            List<Pair<OCType, OCFieldVisibility>> bases =
                    baseClause != null ? new ArrayList<Pair<OCType, OCFieldVisibility>>()
                                       : Collections.<Pair<OCType, OCFieldVisibility>>emptyList();
            structSymbol = new OCStructSymbol(
                    project, vFile, startOffset,
                    context.getParentSymbol(), qualifiedName, attributeList,
                    kind, bases, templateParameters, templateSpecialization,
                    null, scope, context.getVisibility(), context.isFriend(), enumClass);
            processStructBaseClause(baseClause, structSymbol, defaultVisibility, bases);
            for (T params : context.getTemplateParameters()) {
                processTemplateParameterList(params,
                        templateParameters, new DeclarationContext(null, null, structSymbol, null, null));
                ((ArrayList)templateParameters).trimToSize();
            }
        }
        else {
            structSymbol.addAttributes(attributeList);
        }
        // Null members means the node had no body, e.g. struct Foo *p;. The builder then learns
        // the text struct Foo together with the qualifier and the local context instead of a
        // struct type.
        if (structSymbol.getMembers() == null) {
            typeBuilder.setLocalContext(context);
            typeBuilder.learnNamespaceQualifier(qualifier);
            typeBuilder.learn(OCTokenTypes.IDENTIFIER, kind.getNameLowercase() + " " + name);
        }
        else {
            // With a body the builder gets the struct type itself, cloned with a const modifier
            // when eraseWasConst returns true.
            OCType type = typeBuilder.eraseWasConst() ? new OCStructType(structSymbol).cloneWithConstModifier() 
                                                       : new OCStructType(structSymbol);
            typeBuilder.learnBaseType(type);
        }
        if (!enumInitializers.isEmpty()) {
            structSymbol.myEnumInitializers = enumInitializers;
        }
        if (name != null && structSymbol != null && builder != null) {
            builder.process(structSymbol);
        }
    }

    /**
     * Fills bases from a C++ base clause. Each reference or type element becomes one base, built
     * with a context that names the struct as parent. A visibility keyword applies only to the
     * next base; afterwards the default set by struct or class returns. Example: class D : public
     * A, B gives A public and B private; with struct both would be public.
     */
    private void processStructBaseClause(T baseClause, OCStructSymbol structSymbol, OCFieldVisibility defaultVisibility,
                                         List<Pair<OCType, OCFieldVisibility>> bases) {
        if (baseClause != null) {
            Ref<T[]> subChildrenRef = Ref.create(null);
            int subChildrenCount = structure.getChildren(baseClause, subChildrenRef);
            if (!subChildrenRef.isNull()) {
                T[] subChildren = subChildrenRef.get();
                OCFieldVisibility inheritanceVisibility = defaultVisibility;
                for (int j = 0; j < subChildrenCount; j++) {
                    T subChild = subChildren[j];
                    IElementType childType = type(subChild);
                    if (childType == OCElementTypes.REFERENCE_ELEMENT || childType == OCElementTypes.TYPE_ELEMENT) {
                        DeclarationContext innerContext = new DeclarationContext(
                                null, null, structSymbol, null, null);
                        OCTypeBuilder innerBuilder = new OCTypeBuilder(file, innerContext);
                        if (childType == OCElementTypes.TYPE_ELEMENT) {
                            processTypeElement(subChild, innerBuilder, builder, innerContext);
                        }
                        else {
                            processReference(subChild, innerBuilder, innerContext);
                        }
                        bases.add(Pair.create(innerBuilder.getResult(), inheritanceVisibility));
                        inheritanceVisibility = defaultVisibility;
                    }
                    else if (childType == OCTokenTypes.IDENTIFIER) {
                        String text = nodeText(subChild);
                        OCElementType type = OCTokenTypes.TokenHelper.getToken(text);
                        if (OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(type)) {
                            inheritanceVisibility = OCFieldVisibility.getVisibilityFromElementType(type);
                        }
                    }
                }
            }
            ((ArrayList)bases).trimToSize();
        }
    }

    /**
     * Builds a qualified name on top of base, recursing into nested qualifier nodes. Example:
     * std::vector<int> yields qualifier std, name vector and one type argument; a leading :: with
     * no base starts from GLOBAL. A name with template arguments becomes an
     * OCQualifiedNameWithArguments; any other goes through OCNamesInternary.intern.
     */
    private OCQualifiedName processQualifiedName(T namespace, OCQualifiedName base, DeclarationContext context) {
        namespace = prepare(namespace);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(namespace, childrenRef);
        T[] children = childrenRef.get();
        OCQualifiedName result = base;
        String name = null;
        List<OCTypeArgument> arguments = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            
            if (tt == OCTokenTypes.COLON2X && result == null) {
                result = OCQualifiedName.GLOBAL;
            }
            else if (tt == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
                result = processQualifiedName(child, result, context);
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                name = nodeText(child); 
            }
            else if (tt == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
                arguments = new ArrayList<OCTypeArgument>();
                processTemplateArgumentList(child, arguments, context);
            }
        }
        if (arguments != null) {
            result = new OCQualifiedNameWithArguments(result, name, arguments);
        }
        else {
            result = OCNamesInternary.intern(new OCQualifiedName(result, name));
        }
        return result;
    }

    /**
     * Converts template arguments in order. Type elements are read with a C++ type builder; an
     * expression becomes a constant argument when getIntegerConstValue finds a literal value and
     * an OCMagicType otherwise, so each expression still takes one position. Children of other
     * types add nothing.
     */
    private void processTemplateArgumentList(T argumentListNode, @NotNull List<OCTypeArgument> arguments,
                                             DeclarationContext context)
    {
        T[] children;
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(argumentListNode, childrenRef);
        children = childrenRef.get();

        for (int i = 0; i < count; i++) {
            T child = children[i];
            if (type(child) == OCElementTypes.TYPE_ELEMENT) {
                OCTypeBuilder innerTypeBuilder = new OCTypeBuilder(OCLanguageKind.CPP, project, context);
                OCType type = processTypeElement(child, innerTypeBuilder, builder, context);
                if (type != null) {
                    arguments.add(type);
                }
            }
            else if (OCElementTypes.EXPRESSIONS.contains(type(child)))
            {
                Object value = getIntegerConstValue(child);
                if (value != null) {
                    arguments.add(new OCConstantTypeArgument(value));
                }
                else {
                    arguments.add(new OCMagicType());
                }
            }
        }
    }

    /**
     * Builds a template type parameter: the identifier is its name and a type element its default,
     * so typename T = int gives T with default int. The offset is the node start and the attribute
     * list is always empty.
     */
    public OCTypeParameterSymbol processTypeParameter(T declarator, DeclarationContext context) {
        declarator = prepare(declarator);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(declarator, childrenRef);
        T[] children = childrenRef.get();

        VirtualFile vfile = InclusionContext.getVirtualFile(file);
        int offset = nodeStructure.getStartOffset(declarator);
        List<String> attributes = Collections.emptyList();
        String name = null;
        OCTypeArgument defaultValue = null;
        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCTokenTypes.IDENTIFIER) {
                name = nodeText(child);
            }
            else if (tt == OCElementTypes.TYPE_ELEMENT) {
                OCTypeBuilder innerBuilder = new OCTypeBuilder(file, context);
                defaultValue = processTypeElement(child, innerBuilder, builder, context);
            }
        }
        
        Object parent = context.getParent();
        TextRange scope = parent instanceof OCElement ? ((OCElement) parent).getTextRange() : null;
        
        return new OCTypeParameterSymbol(
                project, vfile, offset, name,
                defaultValue, attributes, scope);
    }

    /**
     * Feeds a possibly qualified, possibly nested reference to the builder. Identifiers and other
     * tokens are learned in order, template arguments are attached where they appear, and the
     * accumulated qualifier is passed last, after the name.
     */
    private void processReference(T refNode, OCTypeBuilder typeBuilder, DeclarationContext context)
    {
        refNode = prepare(refNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(refNode, childrenRef);
        T[] children = childrenRef.get();

        OCQualifiedName qualifier = null;

        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCTokenTypes.COLON2X && qualifier == null) {
                qualifier = OCQualifiedName.GLOBAL;
            }
            else if (tt == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
                qualifier = processQualifiedName(child, qualifier, context);
            }
            else if (tt == OCTokenTypes.IDENTIFIER) {
                typeBuilder.learn(tt, nodeText(child));
            }
            else if (tt == OCElementTypes.TEMPLATE_ARGUMENT_LIST) {
                ArrayList<OCTypeArgument> arguments = new ArrayList<OCTypeArgument>();
                processTemplateArgumentList(child, arguments, context);
                typeBuilder.learnTypeArguments(arguments);
            }
            else if (tt == OCElementTypes.REFERENCE_ELEMENT) {
                processReference(child, typeBuilder, context);
            }
            else {
                typeBuilder.learn(tt);
            }
        }
        typeBuilder.learnNamespaceQualifier(qualifier);
    }

    /**
     * Interned text of a node; the no-accumulator form returns a string in every branch, which the
     * assert below checks.
     */
    @NotNull
    private String nodeText(T node)
    {
        return OCNamesInternary.intern(nodeTextNoIntern(node));
    }

    private String nodeTextNoIntern(T node)
    {
        String text = nodeText(node, null);
        assert text != null;
        return text;
    }

    /**
     * Two modes: with acc == null the full text is returned; with an accumulator the text is
     * appended to it and a node with several children returns null. Macro-substituted leaves yield
     * their substituted value; other leaves are cut from text by offsets, or read through
     * NamedNodeStructure when there is no text. A composite node concatenates its children's texts
     * with nothing in between.
     */
    @Nullable
    private String nodeText(T node, @Nullable StringBuilder acc)
    {
        IElementType tt = nodeStructure.getTokenType(node);
        if (tt instanceof ForeignLeafType) {
            String value = ((ForeignLeafType) tt).getValue();
            if (acc != null) {
                acc.append(value);
            }
            return value;
        }
        // A PSI tree can expose substituted text as ForeignLeafPsiElement nodes rather than
        // foreign token types; both give the substituted text.
        if (node instanceof ForeignLeafPsiElement) {
            String value = ((ForeignLeafPsiElement) node).getText();
            if (acc != null) {
                acc.append(value);
            }
            return value;
        }

        if (tt instanceof TokenWrapper) {
            if (text != null) {
                return text.substring(nodeStructure.getStartOffset(node), nodeStructure.getEndOffset(node));
            } else {
                return ((NamedNodeStructure<T>)nodeStructure).getNodeText(node);
            }
        }

        node = prepare(node);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(node, childrenRef);
        T[] children = childrenRef.get();

        if (count == 1) {
            return nodeText(children[0], acc);
        }
        else if (count > 1) {
            boolean needReturnString = false;
            if (acc == null) {
                needReturnString = true;
                acc = new StringBuilder();
            }
            for (int i = 0; i < count; ++i) {
                T child = children[i];
                nodeText(child, acc);
            }
            return needReturnString ? acc.toString() : null;
        }
        
        // A node without children is read like a leaf.
        final String value;
        if (text != null) {
            value = text.substring(nodeStructure.getStartOffset(node), nodeStructure.getEndOffset(node));
        } else {
            value = ((NamedNodeStructure<T>)nodeStructure).getNodeText(node);
        }
        if (acc != null) {
            acc.append(value);
        }
        return value;
    }

    /**
     * Builds the symbol for one declarator. It works on a copy of the declaration's type builder
     * so pointers, arrays and function parts stay with this declarator; the original builder is
     * touched only when a typedef names an unnamed struct. The result is a function, an instance
     * variable or a declarator symbol, chosen from type, context and name; parameter lists are
     * read last, with the new symbol as parent, and the symbol is then passed to builder.
     */
    private void processDeclarator(T declaratorNode, OCTypeBuilder typeBuilder, Processor<OCSymbol> builder,
                                   DeclarationContext<T> context)
    {
        declaratorNode = prepare(declaratorNode);
        OCTypeBuilder originalTypeBuilder = typeBuilder; 
        typeBuilder = typeBuilder.copy();
        String name = null;
        int offset = OCSymbolOffsetUtil.getComplexOffset(nodeStructure, declaratorNode);

        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(declaratorNode, childrenRef);
        T[] children = childrenRef.get();
        OCQualifiedName qualifier = null;
        List<T> parameterLists = new ArrayList<T>();
        List<String> attributeList = context.getAttributes();
        boolean wasNameWithoutPar = false;
        boolean isDestructor = false;
        boolean isCppOperator = false;
        boolean hasInitializer = false;
        boolean wasParamaters = false;
        boolean isConst = false;
        OCType conversionOperatorType = null;
        T initializer = null;

        for (int i = 0; i < count; ++i) {
            T child = children[i];
            IElementType tt = type(child);
            // This is a separate if, so a :: can also fall into the chain below and reach the
            // final else, where it is fed to the type builder.
            if (tt == OCTokenTypes.COLON2X && qualifier == null) {
                qualifier = OCQualifiedName.GLOBAL;
            }
            if (tt == OCElementTypes.CPP_NAMESPACE_QUALIFIER) {
                qualifier = processQualifiedName(child, qualifier, context);
            }
            else if (isCppOperator && !wasParamaters && (tt == OCTokenTypes.IDENTIFIER || OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(tt))) {
                String sign = nodeText(child);
                name += tt == OCTokenTypes.IDENTIFIER ? " " + sign : sign;
            }
            else if (isCppOperator && tt == OCElementTypes.TYPE_ELEMENT) {
                // A type element after operator makes a conversion operator: operator bool gives
                // the name operator bool and bool as the return type used later.
                OCTypeBuilder innerTypeBuilder = new OCTypeBuilder(OCLanguageKind.CPP, project, context);
                conversionOperatorType = processTypeElement(child, innerTypeBuilder, builder, context);
                name += " " + nodeText(child);
            }
            else if (tt == OCTokenTypes.IDENTIFIER && !wasParamaters) {
                name = nodeText(child);
                offset = OCSymbolOffsetUtil.adjast(offset, OCSymbolOffsetUtil.getComplexOffset(nodeStructure, child));
                isCppOperator = isCppKeyword(child, OCTokenTypes.OPERATOR_CPP_KEYWORD);
                if (!typeBuilder.isInsideParentheses()) {
                    wasNameWithoutPar = true;
                }
            }
            else if (tt == OCTokenTypes.TILDE && !wasParamaters) {
                isDestructor = true;
            }
            else if (tt == OCElementTypes.PARAMETER_LIST) {
                // Every parameter list is kept in order; for a K&R definition the list found by
                // processDeclaration takes the place of the first one.
                wasParamaters = true;
                if (context.myKRParamterList != null) {
                    parameterLists.add(context.myKRParamterList);
                    context.myKRParamterList = null;
                }
                else {
                    parameterLists.add(child);
                }
            }
            else if (tt == OCElementTypes.ATTRIBUTES) {
                if (attributeList != null) {
                    attributeList.addAll(processAttributeList(child));
                }
                else {
                    attributeList = processAttributeList(child);
                }
            } 
            else if (tt == OCTokenTypes.BLOCK_KEYWORD) {
                context.setBlockModifiable(true);
            }
            else if (tt == OCTokenTypes.EQ) {
                // After =, the next expression child is the initializer; hasInitializer is also
                // combined with virtual into a function attribute below.
                hasInitializer = true;
            }
            else if (hasInitializer &&  OCElementTypes.EXPRESSIONS.contains(tt)){
                initializer = child;
            }
            else if (tt == OCElementTypes.ARGUMENT_LIST) {
                // Constructor-style initialisation, e.g. Foo f(1): a single expression argument is
                // taken as the initializer, while a second one clears it again, so Foo f(1, 2)
                // ends with hasInitializer true and no initializer node.
                Ref<T[]> argsRef = Ref.create(null);
                int argsCount = structure.getChildren(child, argsRef);
                T[] args = argsRef.get();
                for (int j = 0; j < argsCount; j++) {
                    T arg = args[j];
                    IElementType type = type(arg);
                    if (OCElementTypes.EXPRESSIONS.contains(type)) {
                        if (!hasInitializer) {
                            hasInitializer = true;
                            initializer = arg;
                        }
                        else {
                            initializer = null;
                        }
                    }
                }
            }
            else {
                // Everything else shapes the type: a literal expression feeds its integer value,
                // other type elements go into the same builder, and the token itself is learned
                // too.
                if (tt == OCTokenTypes.CONST_KEYWORD) {
                    isConst = true;
                }
                // Example: int a[4] makes the builder learn 4; a literal whose value is not an
                // Integer or cannot be parsed makes it learn -1.
                if (tt == OCElementTypes.LITERAL_EXPRESSION) {
                    Object value = getIntegerConstValue(child);
                    if (value instanceof Integer) {
                        typeBuilder.learn(((Integer) value).intValue());
                    }
                    else {
                        typeBuilder.learn(-1);
                    }
                }
                else if (tt == OCElementTypes.TYPE_ELEMENT) {
                    processTypeElement(child, typeBuilder, builder, context);
                }
                // A const after the parameters makes a const member function, not a const return type.
                if (tt != OCTokenTypes.CONST_KEYWORD || !wasParamaters) typeBuilder.learn(tt);
            }
        }
        VirtualFile vFile = InclusionContext.getVirtualFile(file);
        // One list of names, types and symbols per parameter list; they are created empty, handed
        // to createFunction, and filled by the loop near the end once the symbol exists.
        List<List<OCType>> parameterTypes = new ArrayList<List<OCType>>(parameterLists.size());
        List<List<OCDeclaratorSymbol>> parameterSymbols = new ArrayList<List<OCDeclaratorSymbol>>(parameterLists.size());
        List<List<String>> parameterNames = new ArrayList<List<String>>(parameterLists.size());

        OCType type = typeBuilder.getResult();
        for (int i = 0; i < parameterLists.size(); ++i) {
            parameterNames.add(new ArrayList<String>());
            parameterTypes.add(new ArrayList<OCType>());
            parameterSymbols.add(new ArrayList<OCDeclaratorSymbol>());
            // Each parameter list wraps the type so far in another function type; the last call is
            // told it is the outermost.
            type = typeBuilder.createFunction(type, parameterTypes.get(i), parameterNames.get(i),
                    i == parameterLists.size() - 1);
        }
        // An expression recorded by the type builder that is not an array bound also counts as an
        // initializer.
        hasInitializer |= typeBuilder.wasNonArrayExpression();

        // For an auto type with a known initializer node, the type is replaced by one bound to the
        // initializer's offset.
        if (type instanceof OCAutoType && initializer != null) {
            int initializerOffset = getComplexOffsetFromNode(initializer);
            type = new OCAutoType(project, vFile, initializerOffset);
        }

        if (myImplicitBridgingOn) {
            if (attributeList == null) {
                attributeList = Collections.singletonList("ImplicitBridging");
            } else {
                attributeList.add("ImplicitBridging");
            }
        }

        if (attributeList == null) {
            attributeList = Collections.emptyList();
        }
        // typedef struct { ... } Point; gives the unnamed struct the typedef name. The new type is
        // also taught to the original builder, so later declarators of the same declaration, as in
        // typedef struct { ... } Point, *PointPtr;, see the named type. The declarator's
        // attributes are added to the single struct whether or not it was unnamed.
        if (typeBuilder.isTypedef() && type instanceof OCStructType) {
            final List<OCStructSymbol> structs = ((OCStructType)type).getStructs();
            if (structs.size() == 1) {
                OCStructSymbol structSymbol = structs.get(0);
                if (structSymbol.isUnnamed()) {
                    type = new OCStructType(structSymbol, name);
                    originalTypeBuilder.learnBaseType(type);
                }
                structSymbol.addAttributes(attributeList);
            }
        }
        if (isDestructor) {
            name = "~" + name;
        }

        OCSymbolKind contextDeclType = context.getDeclaratorType();
        Object parent = context.getParent();
        // Friend declarations get the NULL visibility instead of the current one.
        OCFieldVisibility visibility = context.isFriend() ? OCFieldVisibility.NULL : context.getVisibility();
        OCSymbolWithQualifiedName container = context.getParentSymbol();
        OCSymbol result;
        
        // A parameter of function type is adjusted to a pointer to it, so void f(int g(int)) gives
        // g a function-pointer type.
        if (type instanceof OCFunctionType && context.getDeclaratorType() == OCSymbolKind.PARAMETER) {
            type = OCPointerType.to(type);
        }

        // Inside an ivar block the parent is the class and visibility is set, which yields an
        // instance variable whatever the type.
        if (parent instanceof OCClassSymbol && visibility != null) {
            OCClassSymbol parentClass = (OCClassSymbol) parent;
            result = new OCInstanceVariableSymbol(
                    project, vFile, offset, name, attributeList, parentClass, type, visibility, null);
        }
        else {
            OCQualifiedName qualifiedName = OCNamesInternary.intern(new OCQualifiedName(qualifier, name));
            List<OCTypeParameterSymbol> templateParameters;
            if (!context.getTemplateParameters().isEmpty()) {
                templateParameters = new ArrayList<OCTypeParameterSymbol>();
            }
            else {
                templateParameters = Collections.<OCTypeParameterSymbol>emptyList();
            }
            // A function needs a name outside parentheses, at least one parameter list, no typedef
            // and a function type; anything else becomes a variable, field, parameter or typedef
            // below.
            if (wasNameWithoutPar && !parameterLists.isEmpty() && !typeBuilder.isTypedef() && type instanceof OCFunctionType) {
                int funAttr = OCFunctionSymbol.Attributes.create(
                        context.isVirtual(), context.isVirtual() && hasInitializer,
                        context.isStatic() || context.isFriend(),
                        context.isExplicit(),
                        isCppOperator, conversionOperatorType != null,
                        !context.getTemplateParameters().isEmpty(),
                        context.isFriend());

                // Constructor or destructor: a destructor, an out-of-line A::A whose name matches
                // the qualifier, an in-class name matching the struct, or an in-class declarator
                // without a type that is not an operator. The declarator kind then only chooses
                // between definition and predeclaration.
                final boolean isDestructorOrConstructor =
                        isDestructor ||
                        qualifier != null && name.equals(qualifier.getName()) ||
                        container instanceof OCStructSymbol && name.equals(container.getName()) ||
                        container instanceof OCStructSymbol && context.isDeclarationWithoutType && !isCppOperator &&
                                conversionOperatorType == null;
                OCSymbolKind kind;
                if (isDestructorOrConstructor) {
                    kind = contextDeclType == OCSymbolKind.FUNCTION_DECLARATION ?
                            OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION :
                            OCSymbolKind.CPP_CONSTRUCTOR_PREDECLARATION;
                }
                else {
                    kind = contextDeclType == OCSymbolKind.FUNCTION_DECLARATION ?
                            contextDeclType : OCSymbolKind.FUNCTION_PREDECLARATION;
                }
                final TextRange scope = parent instanceof OCElement ? ((OCElement) parent).getTextRange() : null;
                List<OCDeclaratorSymbol> firstParamSymbols = parameterSymbols.get(0);
                List<OCType> firstParamTypes = parameterTypes.get(0);
                List<String> firstParamNames = parameterNames.get(0);
                // A function declared inside a callable's body becomes a local function with the
                // parent's text range as scope; others are ordinary function symbols carrying
                // visibility.
                if (parent instanceof OCElement && PsiTreeUtil.getContextOfType((OCElement) parent, OCCallable.class) != null) {
                    result = new OCLocalFunctionSymbol(project, vFile, offset, container, qualifiedName,
                            templateParameters,
                            funAttr, attributeList, (OCFunctionType)type, firstParamSymbols, kind, scope);
                } else {
                    result = new OCFunctionSymbol(project, vFile, offset, container, qualifiedName,
                            templateParameters,
                            funAttr, attributeList, (OCFunctionType)type, firstParamSymbols, kind, visibility);
                }
                // Template parameters are built only now, with the function symbol as parent; for
                // templates the return type, conversion type and qualifier are then rewritten by
                // OCTypeParentSymbolSetter to refer to it.
                DeclarationContext innerContext = new DeclarationContext(null, null, (OCSymbolWithQualifiedName) result, null, null);
                for (T params : context.getTemplateParameters()) {
                    processTemplateParameterList(params, templateParameters, innerContext);
                    ((ArrayList) templateParameters).trimToSize();
                }
                typeBuilder.setLocalContext(innerContext);
                OCType returnType;
                if (templateParameters.isEmpty()) {
                    returnType = typeBuilder.getResult();
                }
                else {
                    OCTypeParentSymbolSetter setter = new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName) result);
                    returnType = typeBuilder.getResult().accept(setter);
                    if (conversionOperatorType != null) {
                        conversionOperatorType = conversionOperatorType.accept(setter);
                    }
                    ((OCFunctionSymbol)result).setQualifier(setter.replaceQualifiedName(qualifier));
                }
                // The function type is rebuilt from the first parameter list with the const seen
                // after the parameters. Destructors return void, in-class constructors the struct
                // type, out-of-line constructors a reference built from the qualifier, and a
                // conversion operator returns its conversion type.
                OCFunctionType funType = new OCFunctionType(returnType, firstParamTypes, firstParamNames, isConst);
                if (isDestructorOrConstructor) {
                    if (isDestructor) {
                        funType = new OCFunctionType(OCVoidType.INSTANCE, firstParamTypes, firstParamNames);
                    }
                    else if (container instanceof OCStructSymbol && name.equals(container.getName())) {
                        funType = new OCFunctionType(new OCStructType((OCStructSymbol)container), firstParamTypes, firstParamNames);
                    }
                    else {
                        funType = new OCFunctionType(new OCReferenceType(
                                qualifier, Collections.<OCTypeArgument>emptyList(), container, null), firstParamTypes, firstParamNames);
                    }
                }
                if (conversionOperatorType != null) {
                    funType = new OCFunctionType(conversionOperatorType, firstParamTypes, firstParamNames, isConst);
                }
                ((OCFunctionSymbol)result).setType(funType);
            }
            else {
                // Variable kinds: typedef wins; a listed context kind is kept; otherwise a
                // non-null parent gives a local variable and at top level the initializer decides.
                // Example: int x = 1; at file scope gives GLOBAL_VARIABLE, int x; gives
                // GLOBAL_VARIABLE_PREDEFINITION. A GLOBAL_VARIABLE kind from the context is not in
                // the list and falls to this same rule.
                OCSymbolKind declType = null;
                if (typeBuilder.isTypedef()) {
                    declType = OCSymbolKind.TYPEDEF;
                }
                else if (contextDeclType != null) {
                    switch (contextDeclType) {
                        case ENUM_CONST:
                        case STRUCT_FIELD:
                        case PARAMETER:
                        case CATCH_EXCEPTION_VARIABLE:
                        case GLOBAL_VARIABLE_PREDEFINITION:
                        case TEMPLATE_VALUE_PARAMETER:
                            declType = contextDeclType;
                            break;
                    }
                }
                if (declType == null) {
                    declType = parent != null ? OCSymbolKind.LOCAL_VARIABLE :
                            hasInitializer ? OCSymbolKind.GLOBAL_VARIABLE : OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION;
                }
                final TextRange scope = parent instanceof OCElement ? ((OCElement) parent).getTextRange() : null;
                for (T params : context.getTemplateParameters()) {
                    processTemplateParameterList(params, templateParameters, context);
                    ((ArrayList) templateParameters).trimToSize();
                }
                // the const before a pointer's '*' is its target's ("const char *name" can be assigned)
                int attributes = OCDeclaratorSymbol.Attributes.create(typeBuilder.isConst() && !(type instanceof OCPointerType),
                        context.isMutable(), context.isStatic(), context.isExtern(), context.isBlockModifiable(), false, hasInitializer);
                result = new OCDeclaratorSymbol(
                        project, vFile, offset, container, qualifiedName,
                        attributeList, type, declType, typeBuilder.getArrayLengths(), templateParameters, attributes, scope, visibility);

                // For a templated variable the type is rewritten to point at the new symbol.
                if (!templateParameters.isEmpty()) {
                    OCTypeParentSymbolSetter setter = new OCTypeParentSymbolSetter((OCSymbolWithQualifiedName) result);
                    type = type.accept(setter);
                    ((OCDeclaratorSymbol)result).setType(type);
                }
                // Within an enum body the initializer's text is remembered per constant;
                // processStruct stores the collected map on the enum.
                if (hasInitializer && initializer != null && context.enumInitializers != null) {
                    context.enumInitializers.put((OCDeclaratorSymbol) result, nodeText(initializer));
                }
            }
        }

        // Parameter lists are read last so their symbols can take the new symbol as parent. List i
        // of types and symbols is filled from parameter list size - i - 1: with lists [A, B] in
        // source order, index 0 gets B and index 1 gets A, and the function symbol above received
        // index 0.
        for (int i = 0; i < parameterLists.size(); ++i) {
            ArrayList<OCDeclaratorSymbol> symbols = (ArrayList<OCDeclaratorSymbol>) parameterSymbols.get(i);
            ArrayList<OCType> types = (ArrayList<OCType>) parameterTypes.get(i);
            List<String> names = parameterNames.get(i);
            DeclarationContext innerContext = new DeclarationContext();
            innerContext.myParentSymbol = result instanceof OCSymbolWithQualifiedName ?
                    (OCSymbolWithQualifiedName) result : container;
            processParameterList(parameterLists.get(parameterLists.size() - i - 1), symbols, types, innerContext, names);
            ((ArrayList<OCDeclaratorSymbol>) symbols).trimToSize();
            ((ArrayList<OCType>) types).trimToSize();
        }

        // Each call emits exactly one symbol, even when no name was found.
        builder.process(result);
    }

    /**
     * Returns a new mutable list with the text of each ATTRIBUTE child, so callers may append to
     * it.
     */
    public List<String> processAttributeList(T node)
    {
        List<String> answer = new ArrayList<String>();
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(node, childrenRef);
        T[] children = childrenRef.get();

        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCElementTypes.ATTRIBUTE) {
                answer.add(nodeText(child));   
            }
        }
        return answer;
    }

    /**
     * Looks for the first literal among the expression's direct children and returns its constant
     * value, or null if there is none or parsing throws NumberFormatException. The value need not
     * be an Integer; processDeclarator checks the type. Identifiers are mapped through the token
     * table first, so literal keywords that arrive as identifiers in C++ files count.
     */
    private Object getIntegerConstValue(T exprNode)
    {
        T[] children;
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(exprNode, childrenRef);
        children = childrenRef.get();

        for (int i = 0; i < count; i++) {
            T child = children[i];
            IElementType tt = type(child);
            if (tt == OCTokenTypes.IDENTIFIER) {
                tt = OCTokenTypes.TokenHelper.getToken(nodeText(child));
            }
            if (OCTokenTypes.LITERALS.contains(tt) || OCTokenTypes.CPP_LITERALS.contains(tt))
            {
                try {
                    Object value = OCElementUtil.getConstValue(tt, nodeText(child));
                    return value;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Turns a template parameter list into symbols appended to collector: type parameters through
     * processTypeParameter, value parameters such as int N by running the declaration and keeping
     * each declarator's file, offset and name, without a default.
     */
    private void processTemplateParameterList(final T parameterListNode, final List<OCTypeParameterSymbol> collector,
                                              final DeclarationContext context)
    {
        T[] children;
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(parameterListNode, childrenRef);
        children = childrenRef.get();

        for (int i = 0; i < count; i++) {
            T child = children[i];
            if (type(child) == OCElementTypes.CPP_TYPE_PARAMETER_DECLARATION) {
                collector.add(processTypeParameter(child, context));
            }
            else if (type(child) == OCElementTypes.PARAMETER_DECLARATION) {
                processDeclaration(child, new Processor<OCSymbol>() {
                    public boolean process(OCSymbol symbol) {
                        if (symbol instanceof OCDeclaratorSymbol) {
                            collector.add(new OCTypeParameterSymbol(
                                    symbol.getProject(), symbol.getContainingFile(), symbol.getComplexOffset(),
                                    symbol.getName(), null, Collections.<String>emptyList(), null));
                        }
                        return false;
                    }
                }, new DeclarationContext(null, null, context.getParentSymbol(), null, null));
            }
        }
    }

    /**
     * Appends one entry per parameter to the parallel lists; a void-typed parameter is skipped, so
     * f(void) gives empty lists. The symbols and names lists may be null.
     */
    private void processParameterList(final T parameterListNode, @Nullable final List<OCDeclaratorSymbol> parameterSymbols,
                                      final List<OCType> parameterTypes, final DeclarationContext context,
                                      @Nullable final List<String> parameterNames)
    {
        T[] children;
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(parameterListNode, childrenRef);
        children = childrenRef.get();

        for (int i = 0; i < count; i++) {
            T child = children[i];
            if (type(child) == OCElementTypes.PARAMETER_DECLARATION) {
                processParameterDeclaration(child, context, new Processor<OCDeclaratorSymbol>() {
                    public boolean process(OCDeclaratorSymbol symbol) {
                        if (!(symbol.getType() instanceof OCVoidType)) {
                            if (parameterSymbols != null) {
                                parameterSymbols.add(symbol);
                            }
                            if (parameterNames != null) {
                                parameterNames.add(symbol.getName());
                            }
                            parameterTypes.add(symbol.getType());
                        }
                        return true;
                    }
                });
            }
        }
    }

    private void processParameterDeclaration(T declarationNode,
                                             Processor<OCDeclaratorSymbol> processor) {
        processParameterDeclaration(declarationNode, new DeclarationContext(), processor);
    }

    /**
     * Forces the PARAMETER kind and passes on the parent symbol; only declarator symbols reach
     * processor.
     */
    @Nullable
    private void processParameterDeclaration(T declarationNode, DeclarationContext context,
                                             final Processor<OCDeclaratorSymbol> processor) {
        DeclarationContext innerContext = new DeclarationContext<T>(OCSymbolKind.PARAMETER);
        innerContext.myParentSymbol = context.myParentSymbol;
        processDeclaration(declarationNode, new Processor<OCSymbol>() {
            public boolean process(OCSymbol symbol) {
                if (symbol instanceof OCDeclaratorSymbol) {
                    processor.process((OCDeclaratorSymbol) symbol);
                }
                return true;
            }
        }, innerContext);
    }

    /**
     * Emits one include symbol for the first include-content child. #import sets importOnce and
     * #include_next resolves the next matching file. When the content came from a macro, the text
     * from getMacroName is treated as a path and, if it resolves to a valid file, that file
     * anchors the resolution; otherwise the current file does. The symbol is emitted even when
     * nothing resolves.
     */
    public void processImportDirective(T directiveNode)
    {
        directiveNode = prepare(directiveNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(directiveNode, childrenRef);
        T[] children = childrenRef.get();
        boolean next = false;
        boolean importOnce = false;
        for (int i = 0; i < count; i++) {
            T child = children[i];
            if (type(child) == OCTokenTypes.IMPORT_DIRECTIVE)
            {
                importOnce = true;
            }
            else if (type(child) == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE) {
                next = true;
            }
            else if (type(child) == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT)
            {
                String content = nodeText(child);
                OCIncludeSymbol.IncludePath relativePath =
                        InclusionContext.extractPath(content);
                IElementType type = nodeStructure.getTokenType(child);
                final PsiFile anchor;
                if (type instanceof OCMacroForeignLeafType) {
                    String path = ((OCMacroForeignLeafType) type).getMacroName();
                    if (path != null) {
                        final OCIncludeSymbol.IncludePath anchorPath =
                                InclusionContext.extractPath(path);
                        final VirtualFile anchorFile = context.resolvePath(anchorPath, file);
                        if (anchorFile != null && anchorFile.isValid()) {
                            anchor = PsiManager.getInstance(file.getProject()).findFile(anchorFile);
                        }
                        else {
                            anchor = file;
                        }
                    }
                    else {
                        anchor = file;
                    }
                }
                else {
                    anchor = file;
                }
                final VirtualFile include = next ? context.resolveNextImportedFile(content, anchor) :
                        context.resolveImportedFile(content, anchor);
                int offset = nodeStructure.getStartOffset(directiveNode);
                VirtualFile vFile = InclusionContext.getVirtualFile(file);
                builder.process(new OCIncludeSymbol(project, vFile, offset,
                        include, relativePath, importOnce, next));
                if (include == null && LOG_UNRESOLVED_SYMBOLS) {
                    System.out.println("Can't resolve: " + content);
                }
                break;
            }
        }
    }

    /**
     * Handles #define and #undef. The first identifier, keyword or macro reference is the macro
     * name, and the definition is the text from it to the end of the directive: #define MAX(a, b)
     * ... yields MAX(a, b) .... Without source text, the directive node's own text is cut at the
     * name's offset relative to the node start. A parsed macro updates the inclusion context
     * before it is emitted.
     */
    public void processDefineDirective(T directiveNode, boolean define)
    {
        directiveNode = prepare(directiveNode);
        Ref<T[]> childrenRef = Ref.create(null);
        int count = structure.getChildren(directiveNode, childrenRef);
        T[] children = childrenRef.get();

        for (int i = 0; i < count; i++)
        {
            T child = children[i];
            IElementType tt = type(child);
            // Keywords are accepted as names so a directive can define or undefine a keyword.
            if (tt == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(tt) ||
                    tt == OCElementTypes.MACRO_REF)
            {
                int identOffset = nodeStructure.getStartOffset(child);
                String definition = text != null
                        ? text.substring(identOffset, nodeStructure.getEndOffset(directiveNode))
                        : ((NamedNodeStructure<T>)nodeStructure).getNodeText(directiveNode)
                                .substring(identOffset - nodeStructure.getStartOffset(directiveNode));
                if (define) {
                    OCMacroSymbol macro = OCMacroSymbol.parseFromDirectiveContent(
                            definition, file, identOffset);
                    if (macro != null)
                    {
                        context.define(macro);
                        builder.process(macro);
                    }
                } 
                else {
                    OCUndefMacroSymbol macro = OCUndefMacroSymbol.parseFromDirectiveContent(
                            definition, file, nodeStructure.getStartOffset(child));
                    if (macro != null)
                    {
                        context.undef(macro.getName());
                        builder.process(macro);
                    }
                }
                break;
            }
        }
    }
}
