/*
 * Chooses how the debugger displays a value by running a fixed chain of type checks and keeping
 * the first renderer that matches. It also builds the cast expressions that renderers and debuggee
 * evaluations use. createValueRenderer reads the global debugger settings to decide which groups
 * of checks run: Cocoa checks first, then C arrays and plain pointers, then STL containers, then
 * structs, with a plain ValueRenderer as the fallback. Subclasses must supply
 * printArrayDisplayString and may override needCast or any createIf hook. The STL and NS
 * collection renderers are given this factory as their ValueCaster, and the NS collection check
 * caches its answer per type in the frame's type info.
 */
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.OCDebuggerSettings;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.CArrayValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.CFTypeValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ClassValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.NSCollectionValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ObjectValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.PointerValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.SelectorValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdDequeValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdListValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdMapValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdSetValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdStringValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdUnorderedMapValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdUnorderedSetValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StdVectorValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StructValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValueRendererFactory implements ValueCaster {

    /**
     * Read only by createIfSelector, which asks the backend whether a type name is a selector
     * type.
     */
    private DebuggerBackend myBackend;

    protected ValueRendererFactory(DebuggerBackend backend) {
        myBackend = backend;
    }

    /**
     * Wraps expr in a cast to type when needCast allows it and otherwise returns expr unchanged.
     * With the default needCast every expression is cast, e.g. expr "p" and type "int" give
     * "((int)(p))". The exception at the end is reached only when neither branch returned.
     */
    @NotNull
    @Override
    public String castIfNeeded(@NotNull final String expr, @NotNull final String type) {
        if (needCast(expr)) {
            final String s = cast(expr, type);
            if (s != null) {
                return s;
            }
        }
        else if (expr != null) {
            return expr;
        }
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/ValueRendererFactory.castIfNeeded must not return null");
    }

    /**
     * Parenthesises both the type and the expression, so the cast applies to the whole expression,
     * e.g. cast("a + b", "long") yields "((long)(a + b))".
     */
    public static String cast(String expr, String type) {
        return "((" + type + ")(" + expr + "))";
    }

    /**
     * Casts the value's reference expression to its best type, so renderers can rebuild an
     * expression for the value with its type stated explicitly.
     */
    @Override
    @NotNull
    public String castIfNeeded(final @NotNull LLValue val) {
        final String s = castIfNeeded(val.getReferenceExpression(), val.getBestType());
        if (s == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/ValueRendererFactory.castIfNeeded must not return null");
        }
        return s;
    }

    /**
     * Always casts and ignores needCast; createIfNSCollection uses it to cast respondsToSelector
     * results to int before checking isTrue.
     */
    @NotNull
    @Override
    public String castIDToNumber(@NotNull final String expr, @NotNull final String type) {

        final String s = cast(expr, type);
        if (s == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/ValueRendererFactory.castIDToNumber must not return null");
        }
        return s;
    }

    /**
     * Hook for subclasses; the default returns true for every expression, so castIfNeeded always
     * casts unless this is overridden.
     */
    protected boolean needCast(final @NotNull String expr) {
        return true;
    }

    /**
     * Each step runs only while result is still null, so the order of the calls sets priority. For
     * example, a valid CFArrayRef pointer is refused by createIfCFType because of its exclusion
     * list. It is then tested by createIfNSCollection and gets the collection renderer if the
     * debuggee confirms the selectors.
     */
    @NotNull
    public ValueRenderer createValueRenderer(@NotNull final DebuggerBackendDriver driver, @NotNull final OCPhysicalValue value) throws ExecutionException {
        final OCDebuggerSettings settings = OCDebuggerSettings.getInstance();
        final LLValue llValue = value.getVar();

        ValueRenderer result = null;

        // Cocoa checks need both the master switch and the Cocoa switch; with either off,
        // Objective-C pointers fall through to the plain pointer renderer below.
        if (settings.RENDERERS_ENABLED && settings.COCOA_RENDERERS_ENABLED) {
            final boolean isOCObject = value.isOCObject();

            if (result == null) result = createIfCFType(value, llValue);
            if (result == null) result = createIfNSCollection(driver, value, llValue, isOCObject);
            if (result == null) result = createIfClass(value, llValue);
            if (result == null) result = createIfObject(value, llValue);
            if (result == null) result = createIfSelector(value, llValue);
        }

        // C arrays and pointers are checked whatever the settings. A C++ this pointer is kept out
        // of the pointer renderer so it continues to the later checks.
        if (result == null) result = createIfCArray(value, llValue);
        if (result == null && llValue.isValidPointer() && !value.isCPPThis()) {
            result = new PointerValueRenderer(value);
        }

        // These run after the pointer check, so a valid pointer to a std container keeps the
        // pointer renderer and only container values themselves reach these checks.
        if (settings.RENDERERS_ENABLED && settings.STL_RENDERERS_ENABLED) {
            if (result == null) result = createIfStdString(value, llValue);
            if (result == null) result = createIfStdPair(value, driver);
            if (result == null) result = createIfStdVector(value, llValue, driver);
            if (result == null) result = createIfStdMap(value, llValue, driver);
            if (result == null) result = createIfStdUnorderedMap(value, llValue, driver);
            if (result == null) result = createIfStdUnorderedSet(value, llValue, driver);
            if (result == null) result = createIfStdSet(value, llValue, driver);
            if (result == null) result = createIfStdList(value, llValue, driver);
            if (result == null) result = createIfStdDeque(value, llValue, driver);
        }

        // Structs come after the STL checks so containers, which are structs too, get their
        // specific renderer first; the last line makes result non-null on every path.
        if (result == null) result = createIfStruct(value);
        if (result == null) result = new ValueRenderer(value);

        final ValueRenderer renderer = result;

        if (renderer == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/debugger/backend/ValueRendererFactory.createValueRenderer must not return null");
        }
        return renderer;
    }

    /**
     * No pair renderer by default; returning null passes the value on to the vector check.
     */
    @Nullable
    protected ValueRenderer createIfStdPair(final OCPhysicalValue value, final DebuggerBackendDriver driver) {
        return null;
    }

    /**
     * Delegates to the renderer's own create method with this factory as caster; a null from it
     * lets the chain go on to the next container check.
     */
    @Nullable
    protected ValueRenderer createIfStdUnorderedSet(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver) throws ExecutionException {
        return StdUnorderedSetValueRenderer.create(value, driver, this);
    }

    @Nullable
    protected ValueRenderer createIfStdUnorderedMap(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver) throws ExecutionException {
        return StdUnorderedMapValueRenderer.create(value, driver, this);
    }

    @Nullable
    protected ValueRenderer createIfStdDeque(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver) throws ExecutionException {
        return StdDequeValueRenderer.create(value, driver, this);
    }

    @Nullable
    protected ValueRenderer createIfStdSet(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver) throws ExecutionException {
        return StdSetValueRenderer.create(value, driver, this);
    }

    @Nullable
    protected ValueRenderer createIfStdList(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver)
            throws ExecutionException {
        return StdListValueRenderer.create(value, driver, this);
    }

    /**
     * Maps are tried before unordered maps, sets, lists and deques, so this create method sees a
     * matching value first.
     */
    @Nullable
    protected ValueRenderer createIfStdMap(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver)
            throws ExecutionException {
        return StdMapValueRenderer.create(value, driver, this);
    }

    @Nullable
    protected ValueRenderer createIfStdVector(final OCPhysicalValue value, final LLValue llValue, final DebuggerBackendDriver driver) throws ExecutionException {
        return StdVectorValueRenderer.create(value, driver, this);
    }

    /**
     * Three cases match. Best type "string" whose value text is "{...}" matches even without a
     * struct type. A struct typed "string" or "std::string" matches. Otherwise the canonical name
     * must be "::std::basic_string" or start with "::std::basic_string<", so
     * "::std::basic_string<char>" matches but "::std::basic_stringbuf" does not.
     */
    @Nullable
    protected ValueRenderer createIfStdString(final OCPhysicalValue value, final LLValue llValue) {

        final String type = llValue.getBestType();
        if (type.equals("string") && llValue.getValue().equals("{...}")) {
            return new StdStringValueRenderer(value);
        }

        if (value.hasStructType()) {
            if (type.equals("string") || type.equals("std::string")) {
                return new StdStringValueRenderer(value);
            }
            else {
                String canonicalName = value.getCanonicalCPPTypeName();
                if (canonicalName != null && (canonicalName.equals("::std::basic_string") || canonicalName.startsWith("::std::basic_string<"))) {
                    return new StdStringValueRenderer(value);
                }
            }
        }
        return null;
    }

    /**
     * Excluded from the generic CF renderer; CFArrayRef and CFDictionaryRef are accepted later by
     * createIfNSCollection, and CFStringRef falls through to the remaining checks.
     */
    private static final String[] NOT_RENDER_AS_CFTYPE = {"CFStringRef", "CFArrayRef", "CFDictionaryRef"};

    /**
     * Matches valid pointers whose type name starts with "CF" and ends with "Ref", e.g. "CFURLRef"
     * matches while "CFStringRef" is excluded by the list above.
     */
    @Nullable
    protected ValueRenderer createIfCFType(final OCPhysicalValue value, final LLValue llValue) {
        final String type = llValue.getBestType();
        return llValue.isValidPointer() && type.startsWith("CF") && type.endsWith("Ref") && !ArrayUtil.contains(type, NOT_RENDER_AS_CFTYPE)
               ? new CFTypeValueRenderer(value) : null;
    }

    /**
     * Matches only the exact type name "Class" and, unlike its neighbours, does not require
     * isValidPointer.
     */
    @Nullable
    protected ValueRenderer createIfClass(final OCPhysicalValue value, final LLValue llValue) {
        return llValue.getBestType().equals("Class") ? new ClassValueRenderer(value) : null;
    }

    /**
     * Runs after the NS collection and Class checks, so only Objective-C objects not handled there
     * get the generic object renderer.
     */
    @Nullable
    protected ValueRenderer createIfObject(final OCPhysicalValue value, final LLValue llValue) {
        return llValue.isValidPointer() && value.isOCObject() ? new ObjectValueRenderer(value) : null;
    }

    @Nullable
    protected ValueRenderer createIfNSCollection(final DebuggerBackendDriver driver,
                                                 final OCPhysicalValue value,
                                                 final LLValue llValue,
                                                 final boolean isOCObject) throws ExecutionException {
        ValueRenderer result = null;
        if (llValue.isValidPointer() && (isOCObject || llValue.getBestType().equals("CFArrayRef") || llValue.getBestType().equals("CFDictionaryRef"))) {
            // The answer is cached per best type in the frame, so after one successful evaluation
            // later values of that type skip the debuggee queries.
            final OCStackFrame.CachedTypeInfo typeInfo = value.getFrame().getTypeInfo(llValue.getBestType());
            Boolean isNSCollection = typeInfo.isNSCollection();

            // Not cached yet: ask the debuggee whether the object responds to the collection selectors
            if (isNSCollection == null) {
                try {
                    final String id = cast(llValue.getPointer(), "id");
                    // The value counts as a collection only if it responds to both count and
                    // objectEnumerator.
                    final LLValue evaluated1 = driver.evaluate(value.getThreadId(), value.getFrameNumber(), castIDToNumber("[" + id + " respondsToSelector: @selector(count)]", "int"));
                    final LLValue evaluated2 = driver.evaluate(value.getThreadId(), value.getFrameNumber(), castIDToNumber("[" + id + " respondsToSelector: @selector(objectEnumerator)]", "int"));
                    isNSCollection = evaluated1.isTrue() && evaluated2.isTrue();

                    typeInfo.setNSCollection(isNSCollection);
                }
                catch (final DBCannotEvaluateException e) {
                    // On failure nothing is cached and isNSCollection stays null, so this value
                    // gets no collection renderer and the check is retried for the next value of
                    // the type.
                    OCDebuggerLog.LOG.debug(e);
                }
            }

            // Explicit null test, because isNSCollection is still null when the evaluation failed.
            if (isNSCollection != null && isNSCollection) {
                result = new NSCollectionValueRenderer(value, this);
            }
        }

        return result;
    }

    @Nullable
    protected ValueRenderer createIfSelector(final OCPhysicalValue value, final LLValue llValue) {
        ValueRenderer result = null;
        if (llValue.isValidPointer()) {
            final String type = llValue.getBestType();
            if (myBackend.isSelectorType(type)) {
                result = new SelectorValueRenderer(value);
            }
        }
        return result;
    }

    /**
     * Passed to every CArrayValueRenderer as its display flag.
     */
    abstract protected boolean printArrayDisplayString();

    @Nullable
    protected ValueRenderer createIfStruct(final OCPhysicalValue value) {
        return value.hasStructType() ? new StructValueRenderer(value) : null;
    }

    @Nullable
    protected ValueRenderer createIfCArray(final OCPhysicalValue value, final LLValue llValue) {
        ValueRenderer result = null;
        // The greedy ".*" makes the captured digits those of the last bracket pair, e.g. "char
        // [16]" gives 16 and "int [3][4]" gives 4.
        final List<String> arraySize = StringUtil.findMatches(llValue.getBestType(), Pattern.compile(".*\\[(\\d+)\\]"));
        if (arraySize.size() > 0) {
            try {
                // A size too large for int, such as 9999999999, throws NumberFormatException;
                // result then stays null and the chain moves on to the pointer check.
                result =  new CArrayValueRenderer(value, Integer.parseInt(arraySize.get(0)), printArrayDisplayString());
            }
            catch (final NumberFormatException ignore) {
            }
        }
        return result;
    }
}
