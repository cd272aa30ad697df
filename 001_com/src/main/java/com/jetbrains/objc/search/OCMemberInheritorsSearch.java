/*
 * Searches the project's symbol tables for members with a given selector name and reports those
 * whose owning class is related to a receiver class by inheritance. Callers build a
 * SearchParameters object through a getParameters overload, adjust its flags, and pass it to
 * search, which creates a query from the shared INSTANCE and its DefaultExecutor. The executor
 * visits each symbol found under the selector name and filters it by member class, scope, static
 * mode and owner. Matches go to the consumer, optionally through an ordering wrapper that is
 * finished after the scan.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.OCSearchScope;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

public class OCMemberInheritorsSearch<T extends OCMemberSymbol> extends QueryFactory<T, OCMemberInheritorsSearch.SearchParameters> {
    /**
     * Shared factory; search creates every query from it, so any executor registered on it applies
     * to all searches.
     */
    public static final OCMemberInheritorsSearch INSTANCE = new OCMemberInheritorsSearch();

    static {
        // Registered once when the class loads, before any query can be created.
        INSTANCE.registerExecutor(new DefaultExecutor());
    }

    /**
     * Query settings, with these defaults: interface and protocol responders included, the
     * receiver's own class skipped, no ordering, inheritors searched but not ancestors, and
     * classes named id excluded.
     */
    public static class SearchParameters<T extends OCMemberSymbol> {
        private GlobalSearchScope myScope;
        private Project myProject;
        private String mySelectorName;
        private OCObjectTypeContext.StaticMode myStaticMode;
        private OCClassSymbol myReceiverClass;
        private boolean myIncludeInterfaceAndProtocolResponders = true;
        private boolean myIncludeSelfImplementation = false;
        private boolean myInterfacesThenImplementations = false;
        private boolean myImplementationsThenInterfaces = false;
        private boolean myIncludeFromID = false;
        private boolean myInheritors = true;
        private boolean myAncestors = false;

        /**
         * Runtime class a visited symbol must be assignable to. It is null after the no-argument
         * constructor, but that constructor also leaves the selector name null, so search returns
         * an empty query before this field is read.
         */
        private Class<? extends T> myMemberClass;

        public Project getProject() {
            return myProject;
        }

        public GlobalSearchScope getScope() {
            return myScope;
        }

        public boolean isIncludeInterfaceAndProtocolResponders() {
            return myIncludeInterfaceAndProtocolResponders;
        }

        public boolean isIncludeSelfImplementation() {
            return myIncludeSelfImplementation;
        }

        public boolean isImplementationsThenInterfaces() {
            return myImplementationsThenInterfaces;
        }

        public boolean isInterfacesThenImplementations() {
            return myInterfacesThenImplementations;
        }

        public boolean isIncludeFromID() {
            return myIncludeFromID;
        }

        public boolean isAncestors() {
            return myAncestors;
        }

        public boolean isInheritors() {
            return myInheritors;
        }

        public String getSelectorName() {
            return mySelectorName;
        }

        public OCClassSymbol getReceiverClass() {
            return myReceiverClass;
        }

        public void setAncestors(boolean ancestors) {
            myAncestors = ancestors;
        }

        public void setImplementationsThenInterfaces(boolean implementationsThenInterfaces) {
            myImplementationsThenInterfaces = implementationsThenInterfaces;
        }

        public void setIncludeInterfaceAndProtocolResponders(boolean includeInterfaceAndProtocolResponders) {
            myIncludeInterfaceAndProtocolResponders = includeInterfaceAndProtocolResponders;
        }

        public void setIncludeSelfImplementation(boolean includeSelfImplementation) {
            myIncludeSelfImplementation = includeSelfImplementation;
        }

        public void setInheritors(boolean inheritors) {
            myInheritors = inheritors;
        }

        public void setInterfacesThenImplementations(boolean interfacesThenImplementations) {
            myInterfacesThenImplementations = interfacesThenImplementations;
        }

        public void setIncludeFromID(boolean includeFromID) {
            myIncludeFromID = includeFromID;
        }

        public Class<? extends OCMemberSymbol> getMemberClass() {
            return myMemberClass;
        }

        public OCObjectTypeContext.StaticMode getStaticMode() {
            return myStaticMode;
        }

        private SearchParameters(Project project, GlobalSearchScope scope, String selectorName, OCClassSymbol receiverClass, Class<? extends T> memberClass, OCObjectTypeContext.StaticMode staticMode) {
            myProject = project;
            myScope = scope;
            mySelectorName = selectorName;
            myReceiverClass = receiverClass;
            myMemberClass = memberClass;
            myStaticMode = staticMode;
        }

        private SearchParameters() {
        }
    }

    /**
     * Builds parameters matching the given member: its name, its owning class as receiver, its
     * exact runtime class, and a static mode from the method kind. A null symbol yields default
     * parameters with a null selector name, which search turns into an empty query.
     */
    public static <T extends OCMemberSymbol> SearchParameters<T> getParameters(T symbol) {
        if (symbol == null) {
            return new SearchParameters<T>();
        }
        final Project project = symbol.getProject();
        // Example: a static OCMethodSymbol gives STATIC, an instance one gives INSTANCE, and a
        // member that is not a method gives NO_MATTER; the scope is the project's allScope.
        return new SearchParameters<T>(project, OCSearchScope.allScope(project), symbol.getName(), symbol.getParent(),
                (Class<? extends T>)symbol.getClass(),
                symbol instanceof OCMethodSymbol ?
                    ((OCMethodSymbol)symbol).isStatic() ? OCObjectTypeContext.StaticMode.STATIC : OCObjectTypeContext.StaticMode.INSTANCE :
                        OCObjectTypeContext.StaticMode.NO_MATTER);
    }

    /**
     * Builds parameters for a method PSI element: its selector as name, the symbol of its
     * containing class as receiver, OCMethodSymbol as member class, and instance or static mode
     * from the method.
     */
    public static SearchParameters<OCMethodSymbol> getParameters(final OCMethod method) {
        final Project project = method.getProject();
        return new SearchParameters<OCMethodSymbol>(
                project,
                OCSearchScope.allScope(project),
                method.getSelector(),
                ApplicationManager.getApplication().runReadAction(
                        new Computable<OCClassSymbol>() {
                            @Override
                            public OCClassSymbol compute() {
                                return method.getContainingClass().getSymbol();
                            }
                        }
                ),
                OCMethodSymbol.class,
                method.isInstanceMethod() ? OCObjectTypeContext.StaticMode.INSTANCE : OCObjectTypeContext.StaticMode.STATIC
        );
    }

    /**
     * Builds parameters directly from a selector name, receiver class, member class and static
     * mode, using the project's allScope.
     */
    public static <T extends OCMemberSymbol> SearchParameters<T> getParameters(String selectorName,
                                                                                  OCClassSymbol receiverSymbol,
                                                                                  Project project,
                                                                                  Class<? extends T> memberClass,
                                                                                  OCObjectTypeContext.StaticMode staticMode) {
        return new SearchParameters<T>(project, OCSearchScope.allScope(project), selectorName, receiverSymbol, memberClass, staticMode);
    }

    public static <T extends OCMemberSymbol> Query<T> search(SearchParameters<T> searchParameters) {
        // Without a selector name there is nothing to look up, so no executor runs and the query
        // yields nothing.
        if (searchParameters.getSelectorName() == null) {
            return new EmptyQuery<T>();
        } else {
            return (Query<T>)INSTANCE.createQuery(searchParameters);
        }
    }

    private OCMemberInheritorsSearch() {
    }

    private static class DefaultExecutor extends QueryExecutorBase<OCMemberSymbol, SearchParameters> {
        private DefaultExecutor() {
        }

        @SuppressWarnings({"unchecked"})
        public void processQuery(@NotNull final SearchParameters queryParameters, @NotNull final Processor<OCMemberSymbol> consumer) {
            final GlobalSearchScope scope = queryParameters.getScope();

            // Either the consumer itself or an OrderedProcessor around it; when it is an
            // OrderedProcessor, finish is called once the scan ends.
            final Processor<OCMemberSymbol> consumerFinal;

            // If both ordering flags are set, this branch wins. Its condition is true for a member
            // whose owner is not an implementation, such as one in an interface or protocol, and
            // false for one in an implementation; the next branch uses the opposite test.
            if (queryParameters.isInterfacesThenImplementations()) {
                consumerFinal = new OCCommonProcessors.OrderedProcessor<OCMemberSymbol>(
                        consumer, true, new Condition<OCMemberSymbol>() {
                    public boolean value(OCMemberSymbol methodSymbol) {
                        return methodSymbol.getParent().getKind() != OCSymbolKind.IMPLEMENTATION;
                    }
                }, Condition.TRUE);
            } else if (queryParameters.isImplementationsThenInterfaces()) {
                consumerFinal = new OCCommonProcessors.OrderedProcessor<OCMemberSymbol>(
                        consumer, true, new Condition<OCMemberSymbol>() {
                    public boolean value(OCMemberSymbol methodSymbol) {
                        return methodSymbol.getParent().getKind() == OCSymbolKind.IMPLEMENTATION;
                    }
                }, Condition.TRUE);
            } else {
                consumerFinal = consumer;
            }

            // The selector name is passed as the lookup name; a false return from this processor
            // stops the traversal.
            FileSymbolTable.processTopLevelAndMemberSymbols(queryParameters.getProject(), new Processor<OCSymbol>() {
                public boolean process(OCSymbol symbol) {
                    ProgressManager.checkCanceled();

                    // Skips symbols of the wrong kind or outside the scope; isAssignableFrom
                    // accepts the member class itself and its subclasses.
                    if (!queryParameters.getMemberClass().isAssignableFrom(symbol.getClass()) ||
                            !scope.accept(symbol.getContainingFile())) return true;

                    // Only methods are checked against the static mode; other members pass
                    // regardless.
                    if (symbol instanceof OCMethodSymbol) {
                        OCMethodSymbol m = (OCMethodSymbol) symbol;
                        if (! queryParameters.getStaticMode().fitsStaticness(m)) return true;
                    }

                    OCMemberSymbol method = (OCMemberSymbol) symbol;
                    OCClassSymbol parent = method.getParent();
                    OCClassSymbol receiverClass = queryParameters.getReceiverClass();

                    // This test comes before the receiver check, so when responders are excluded,
                    // any member owned by an interface or protocol symbol is dropped.
                    if (!queryParameters.isIncludeInterfaceAndProtocolResponders() &&
                            (parent instanceof OCInterfaceSymbol || parent instanceof OCProtocolSymbol)) {
                        return true;
                    }
                    // With no receiver class, no member can be related to it, so every symbol is
                    // skipped.
                    if (receiverClass == null) return true;

                    // Owners are compared by name, not identity, so a member in any class with the
                    // receiver's name counts as the receiver's own. It is skipped unless self
                    // implementations are included.
                    if (!queryParameters.isIncludeSelfImplementation() && parent.getName().equals(receiverClass.getName())) return true;

                    boolean accepted = false;

                    // Inheritor match: the owner is a subclass of the receiver according to
                    // isSubclass, and an owner named id counts only when includeFromID is set.
                    if (queryParameters.isInheritors() && parent.isSubclass(receiverClass) &&
                            (queryParameters.isIncludeFromID() || !parent.getName().equals("id"))) {
                        accepted = true;
                    }
                    // The ancestor match is the mirror test: the receiver is a subclass of the
                    // owner, and here the id check is on the receiver's name. With both directions
                    // on, a member accepted by either test is still passed to the consumer once.
                    if (queryParameters.isAncestors() && receiverClass.isSubclass(parent) &&
                            (queryParameters.isIncludeFromID() || !receiverClass.getName().equals("id"))) {
                        accepted = true;
                    }
                    // Rejected symbols return true to keep scanning; accepted ones return the
                    // consumer's answer, so a false from it ends the whole traversal.
                    return !accepted || consumerFinal.process(method);
                }
            }, queryParameters.getSelectorName());

            // finish runs after the traversal returns, whether it completed or was stopped by the
            // consumer.
            if (consumerFinal instanceof OCCommonProcessors.OrderedProcessor) {
                ((OCCommonProcessors.OrderedProcessor)consumerFinal).finish();
            }
        }
    }
}
