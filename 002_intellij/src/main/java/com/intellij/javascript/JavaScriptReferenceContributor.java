/*
 * Registers three reference providers on XML attribute values, each with its own filter. Values of
 * "id", "src" and "uri" attributes in files that JavaScriptSupportLoader.isBindowsFile accepts get
 * either an id self-reference or path references. Every "dojoType" value, with no filter, gets
 * JavaScript references built by a JSReferenceSet. A "src" value that JSLibraryUtil.containsLibURL
 * accepts gets one library reference. Such a value can therefore be offered to both "src"
 * registrations when both filters accept it.
 */
package com.intellij.javascript;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.library.JSLibReferenceResolver;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.openapi.paths.PathReferenceManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.IdReferenceProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.XmlUtil;

import org.jetbrains.annotations.NotNull;

public class JavaScriptReferenceContributor extends PsiReferenceContributor
{
	public void registerReferenceProviders(final PsiReferenceRegistrar registrar)
	{
		// The filter casts its argument to PsiElement without an instanceof check, unlike the
		// third filter, so it relies on the registrar passing PSI elements.
		XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"id", "src", "uri"}, new ElementFilter()
		{
			public boolean isAcceptable(Object element, PsiElement context)
			{
				return JavaScriptSupportLoader.isBindowsFile((PsiElement) element);
			}

			// Always true, so all selection is left to isAcceptable.
			public boolean isClassAcceptable(Class hintClass)
			{
				return true;
			}
		}, new PsiReferenceProvider()
		{
			@NotNull
			public PsiReference[] getReferencesByElement(PsiElement element, final ProcessingContext context)
			{
				// The provider is registered on attribute values, so the parent is expected to be
				// the XmlAttribute; any other parent makes this cast throw ClassCastException.
				final XmlAttribute parent = (XmlAttribute) element.getParent();
				// The attribute name picks the branch: "id" gets a self-reference, and "src" and
				// "uri" both fall to the path-reference branch.
				if("id".equals(parent.getName()))
				{
					// The value refers to itself, so an id declared here can act as the target
					// that other references resolve to.
					final PsiReference[] referenceProviders = {new IdReferenceProvider.GlobalAttributeValueSelfReference(element, true)};
					if(referenceProviders != null)
					{
						return referenceProviders;
					}
				}
				else
				{
					// Path references are built from the value text by the shared
					// PathReferenceManager instance.
					final PsiReference[] references = PathReferenceManager.getInstance().createReferences(element, false, true, true);
					if(references != null)
					{
						return references;
					}
				}

				// Keeps the @NotNull return contract: a null array becomes an
				// IllegalStateException instead of reaching callers.
				throw new IllegalStateException("@NotNull method com/intellij/javascript/JavaScriptReferenceContributor$2.getReferencesByElement must not return null");
			}
		});

		// A null filter leaves this provider active for every dojoType value, whatever the file.
		XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"dojoType"}, null, new PsiReferenceProvider()
		{
			@NotNull
			public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context)
			{
				// Both parameters are checked up front, and a null argument is reported with its
				// position, 0 for the element and 1 for the context.
				if(element == null)
				{
					throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/javascript/JavaScriptReferenceContributor$3.getReferencesByElement must not be null");
				}
				if(context == null)
				{
					throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/intellij/javascript/JavaScriptReferenceContributor$3.getReferencesByElement must not be null");
				}
				// The whole element text from offset 0 is given to the reference set, which builds
				// the references returned below.
				final JSReferenceSet jsReferenceSet = new JSReferenceSet(element, false);
				jsReferenceSet.update(element.getText(), 0);
				final PsiReference[] references = jsReferenceSet.getReferences();
				if(references == null)
				{
					throw new IllegalStateException("@NotNull method com/intellij/javascript/JavaScriptReferenceContributor$3.getReferencesByElement must not return null");
				}
				return references;
			}
		});


		XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"src"}, new ElementFilter()
		{
			public boolean isAcceptable(Object element, PsiElement context)
			{
				// A non-PSI object fails here, before any cast.
				if(!(element instanceof PsiElement))
				{
					return false;
				}
				final PsiElement e = (PsiElement) element;
				if(e instanceof XmlAttributeValue)
				{
					// Only an attribute value whose text JSLibraryUtil.containsLibURL accepts
					// passes; every other element type is rejected.
					return JSLibraryUtil.containsLibURL(((XmlAttributeValue) e).getValue());
				}
				else
				{
					return false;
				}
			}

			public boolean isClassAcceptable(Class hintClass)
			{
				return true;
			}
		}, new PsiReferenceProvider()
		{
			@NotNull
			public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context)
			{
				if(element == null)
				{
					throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/javascript/JavaScriptReferenceContributor$5.getReferencesByElement must not be null");
				}
				if(context == null)
				{
					throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/intellij/javascript/JavaScriptReferenceContributor$5.getReferencesByElement must not be null");
				}
				// The filter already passes only attribute values, so the empty-array branch
				// covers calls that skip that filter.
				if(element instanceof XmlAttributeValue)
				{
					// A single reference made by JSLibReferenceResolver covers the whole value.
					final PsiReference[] references = {JSLibReferenceResolver.createReference((XmlAttributeValue) element)};
					if(references != null)
					{
						return references;
					}
				}
				else
				{
					final PsiReference[] references = PsiReference.EMPTY_ARRAY;
					if(references != null)
					{
						return references;
					}
				}

				throw new IllegalStateException("@NotNull method com/intellij/javascript/JavaScriptReferenceContributor$5.getReferencesByElement must not return null");
			}
		});
	}
}
