/*
 * Supplies the preprocessor's predefined macros by running #define source text through the
 * preprocessing lexer once, when the class loads. A static block lexes the main block plus the
 * no-redefine block into one inclusion context. It keeps the resulting name-to-symbol map and a
 * list of its symbols. It then lexes the no-redefine block again through the same context to build
 * the table that canBeDefined checks, along with three fixed qualifier names. builtinsTable and
 * builtins return those shared objects, and the private constructor prevents instances.
 */
package com.jetbrains.objc.preprocessor;

import com.jetbrains.objc.symbols.OCMacroSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCBuiltInMacros
{

		/**
		 * Newline-separated #define directives, lexed as one source text. Some rewrite intrinsics
		 * into other calls: va_arg(v,l) expands to __builtin_va_arg(v,l), which is itself defined
		 * here as __builtin_jb_va_args(v, sizeof(l)). Others pin compile-time values to fixed
		 * placeholders, such as __LINE__ to 0 and __FILE__ to a constant string. The rest fix
		 * target and numeric-limit constants.
		 */
		private static final String TEXT = "" +
						"#define __PRETTY_FUNCTION__ \"_function_name_\"\n" +
						"#define __FUNCTION__ \"_function_name_\"\n" +
						"#define __func__ \"_function_name_\"\n" +
						"#define __DATE__ \"_date_\"\n" +
						"#define __TIME__ \"_time_\"\n" +
						"#define __TIMESTAMP__ \"_timestamp_\"\n" +
						"#define __FILE__ \"_file_name_\"\n" +
						"#define __LINE__ 0\n" +
						"#define __builtin_va_arg(list, type) __builtin_jb_va_args(list, sizeof(type)) \n" +
						"#define __builtin_offsetof(type, member) __builtin_jb_offsetof(&(((type *)0)->member)) \n" +
						"#define __builtin_types_compatible_p(X,Y) 1\n" +
						"#define __builtin_choose_expr(C,T,E) T\n" +
						"#define __builtin_va_start(list, options) list = \"builtin initialization\" \n" +
						"#define IBOutlet __attribute__((IBOutlet))\n" +
						"#define IBAction __attribute__((IBAction)) void\n" +
						"#define NS_RETURNS_RETAINED __attribute__((ns_returns_retained))\n" +
						"#define va_start(v,l)\t__builtin_va_start(v,l)\n" +
						"#define va_end(v)\t__builtin_va_end(v)\n" +
						"#define va_arg(v,l)\t__builtin_va_arg(v,l)\n" +
						"#define va_copy(d,s)\t__builtin_va_copy(d,s)\n" +
						"#define __va_copy(d,s)\t__builtin_va_copy(d,s)\n" +

						"#define MAC_OS_X_VERSION_10_0 1000\n" +
						"#define MAC_OS_X_VERSION_10_1 1010\n" +
						"#define MAC_OS_X_VERSION_10_2 1020\n" +
						"#define MAC_OS_X_VERSION_10_3 1030\n" +
						"#define MAC_OS_X_VERSION_10_4 1040\n" +
						"#define MAC_OS_X_VERSION_10_5 1050\n" +
						"#define MAC_OS_X_VERSION_10_6 1060\n" +
						"#define MAC_OS_X_VERSION_10_7 1070\n" +
						"#define MAC_OS_X_VERSION_10_8 1080\n" +

						"#define __IPHONE_2_0 20000\n" +
						"#define __IPHONE_2_1 20100\n" +
						"#define __IPHONE_2_2 20200\n" +
						"#define __IPHONE_3_0 30000\n" +
						"#define __IPHONE_3_1 30100\n" +
						"#define __IPHONE_3_2 30200\n" +
						"#define __IPHONE_4_0 40000\n" +
						"#define __IPHONE_4_1 40100\n" +
						"#define __IPHONE_4_2 40200\n" +
						"#define __IPHONE_4_3 40300\n" +
						"#define __IPHONE_5_0 50000\n" +
						"#define __IPHONE_5_1 50100\n" +
						"#define __IPHONE_5_2 50200\n" +
						"#define __IPHONE_5_3 50300\n" +

						"#define _FORTIFY_SOURCE 2\n" +
						"#define __glibcxx_function_requires(...) \n" +
						"#define _GLIBCXX_BEGIN_NESTED_NAMESPACE(X, Y) namespace X  { \n" +
						"#define __BEGIN_DECLS \n" +
						"#define __END_DECLS \n" +
						"#define OBJC_NEW_PROPERTIES 1\n" +
						"#define __APPLE_CC__ 5664\n" +
						"#define __APPLE__ 1\n" +
						"#define __BLOCKS__ 1\n" +
						"#define __CHAR_BIT__ 8\n" +
						"#define __CONSTANT_CFSTRINGS__ 1\n" +
						"#define __DBL_DENORM_MIN__ 4.9406564584124654e-324\n" +
						"#define __DBL_DIG__ 15\n" +
						"#define __DBL_EPSILON__ 2.2204460492503131e-16\n" +
						"#define __DBL_HAS_DENORM__ 1\n" +
						"#define __DBL_HAS_INFINITY__ 1\n" +
						"#define __DBL_HAS_QUIET_NAN__ 1\n" +
						"#define __DBL_MANT_DIG__ 53\n" +
						"#define __DBL_MAX_10_EXP__ 308\n" +
						"#define __DBL_MAX_EXP__ 1024\n" +
						"#define __DBL_MAX__ 1.7976931348623157e+308\n" +
						"#define __DBL_MIN_10_EXP__ (-307)\n" +
						"#define __DBL_MIN_EXP__ (-1021)\n" +
						"#define __DBL_MIN__ 2.2250738585072014e-308\n" +
						"#define __DEC128_DEN__ 0.000000000000000000000000000000001E-6143DL\n" +
						"#define __DEC128_EPSILON__ 1E-33DL\n" +
						"#define __DEC128_MANT_DIG__ 34\n" +
						"#define __DEC128_MAX_EXP__ 6144\n" +
						"#define __DEC128_MAX__ 9.999999999999999999999999999999999E6144DL\n" +
						"#define __DEC128_MIN_EXP__ (-6143)\n" +
						"#define __DEC128_MIN__ 1E-6143DL\n" +
						"#define __DEC32_DEN__ 0.000001E-95DF\n" +
						"#define __DEC32_EPSILON__ 1E-6DF\n" +
						"#define __DEC32_MANT_DIG__ 7\n" +
						"#define __DEC32_MAX_EXP__ 96\n" +
						"#define __DEC32_MAX__ 9.999999E96DF\n" +
						"#define __DEC32_MIN_EXP__ (-95)\n" +
						"#define __DEC32_MIN__ 1E-95DF\n" +
						"#define __DEC64_DEN__ 0.000000000000001E-383DD\n" +
						"#define __DEC64_EPSILON__ 1E-15DD\n" +
						"#define __DEC64_MANT_DIG__ 16\n" +
						"#define __DEC64_MAX_EXP__ 384\n" +
						"#define __DEC64_MAX__ 9.999999999999999E384DD\n" +
						"#define __DEC64_MIN_EXP__ (-383)\n" +
						"#define __DEC64_MIN__ 1E-383DD\n" +
						"#define __DECIMAL_DIG__ 21\n" +
						"#define __DEC_EVAL_METHOD__ 2\n" +
						"#define __DYNAMIC__ 1\n" +
						"#define __ENVIRONMENT_MAC_OS_X_VERSION_MIN_REQUIRED__ 1066\n" +
						"#define __FINITE_MATH_ONLY__ 0\n" +
						"#define __FLT_DENORM_MIN__ 1.40129846e-45F\n" +
						"#define __FLT_DIG__ 6\n" +
						"#define __FLT_EPSILON__ 1.19209290e-7F\n" +
						"#define __FLT_EVAL_METHOD__ 0\n" +
						"#define __FLT_HAS_DENORM__ 1\n" +
						"#define __FLT_HAS_INFINITY__ 1\n" +
						"#define __FLT_HAS_QUIET_NAN__ 1\n" +
						"#define __FLT_MANT_DIG__ 24\n" +
						"#define __FLT_MAX_10_EXP__ 38\n" +
						"#define __FLT_MAX_EXP__ 128\n" +
						"#define __FLT_MAX__ 3.40282347e+38F\n" +
						"#define __FLT_MIN_10_EXP__ (-37)\n" +
						"#define __FLT_MIN_EXP__ (-125)\n" +
						"#define __FLT_MIN__ 1.17549435e-38F\n" +
						"#define __FLT_RADIX__ 2\n" +
						"#define __GNUC_GNU_INLINE__ 1\n" +
						"#define __GNUC_MINOR__ 2\n" +
						"#define __GNUC_PATCHLEVEL__ 1\n" +
						"#define __GNUC__ 4\n" +
						"#define __GXX_ABI_VERSION 1002\n" +
						"#define __INTMAX_MAX__ 9223372036854775807LL\n" +
						"#define __INTMAX_TYPE__ long long int\n" +
						"#define __INT_MAX__ 2147483647\n" +
						"#define __LDBL_DENORM_MIN__ 3.64519953188247460253e-4951L\n" +
						"#define __LDBL_DIG__ 18\n" +
						"#define __LDBL_EPSILON__ 1.08420217248550443401e-19L\n" +
						"#define __LDBL_HAS_DENORM__ 1\n" +
						"#define __LDBL_HAS_INFINITY__ 1\n" +
						"#define __LDBL_HAS_QUIET_NAN__ 1\n" +
						"#define __LDBL_MANT_DIG__ 64\n" +
						"#define __LDBL_MAX_10_EXP__ 4932\n" +
						"#define __LDBL_MAX_EXP__ 16384\n" +
						"#define __LDBL_MAX__ 1.18973149535723176502e+4932L\n" +
						"#define __LDBL_MIN_10_EXP__ (-4931)\n" +
						"#define __LDBL_MIN_EXP__ (-16381)\n" +
						"#define __LDBL_MIN__ 3.36210314311209350626e-4932L\n" +
						"#define __LITTLE_ENDIAN__ 1\n" +
						"#define __LONG_LONG_MAX__ 9223372036854775807LL\n" +
						"#define __LONG_MAX__ 2147483647L\n" +
						"#define __MACH__ 1\n" +
						"#define __MMX__ 1\n" +
						"#define __NEXT_RUNTIME__ 1\n" +
						"#define __NO_INLINE__ 1\n" +
						"#define __PIC__ 2\n" +
						"#define __PTRDIFF_TYPE__ int\n" +
						"#define __REGISTER_PREFIX__\n" +
						"#define __SCHAR_MAX__ 127\n" +
						"#define __SHRT_MAX__ 32767\n" +
						"#define __SIZE_TYPE__ long unsigned int\n" +
						"#define __SSE2_MATH__ 1\n" +
						"#define __SSE2__ 1\n" +
						"#define __SSE_MATH__ 1\n" +
						"#define __SSE__ 1\n" +
						"#define __SSP__ 1\n" +
						"#define __STDC_HOSTED__ 1\n" +
						"#define __STDC_VERSION__ 199901L\n" +
						"#define __STDC__ 1\n" +
						"#define __UINTMAX_TYPE__ long long unsigned int\n" +
						"#define __USER_LABEL_PREFIX__ _\n" +
						"#define __VERSION__ \"4.2.1 (Apple Inc. build 5664)\"\n" +
						"#define __WCHAR_MAX__ 2147483647\n" +
						"#define __WCHAR_TYPE__ int\n" +
						"#define __WINT_TYPE__ int\n" +
						"#define __pic__ 2\n" +
						"#define __tune_core2__ 1\n" +
						"#define NS_FORMAT_FUNCTION(F,A) __attribute__((format(__NSString__, F, A)))\n" +
						"#define __APPCODE__objc_arr 1\n" +
						"#define __APPCODE__objc_arc 1\n" +
						"#define __APPCODE__arc_cf_code_audited 1\n" +
						"#define __APPCODE__objc_fixed_enum 1\n" +
						"#define __has_feature 1\n" +
						"#define __has_feature(X) __APPCODE__##X\n";

		/**
		 * Availability macros that chain through token pasting: NS_CLASS_AVAILABLE(10_7, 5_0)
		 * becomes __OSX_AVAILABLE_STARTING(__MAC_10_7, __IPHONE_5_0), which forwards to the macro
		 * that produces two __attribute__ clauses. Both static-block passes lex this block, so its
		 * macros land in the builtins table and are also what the second pass collects for
		 * canBeDefined.
		 */
		private static final String NO_REDEFINE_TEXT = "" +
						"#define __APPCODE_OSX_AVAILABLE_STARTING(mac, ios) __attribute__((__min_macos_version_##mac)) __attribute__((__min_ios_version_##ios))\n" +
						"#define __OSX_AVAILABLE_STARTING(mac, ios) __APPCODE_OSX_AVAILABLE_STARTING(mac, ios)\n" +
						"#define NS_CLASS_AVAILABLE(mac, ios) __OSX_AVAILABLE_STARTING(__MAC_##mac, __IPHONE_##ios)\n" +
						"#define NS_AVAILABLE_MAC(mac) __OSX_AVAILABLE_STARTING(__MAC_##mac, unknown)\n";


		/**
		 * canBeDefined rejects these names regardless of what the lexed tables hold, and neither
		 * text block gives them a definition.
		 */
		private static final Set<String> NEVER_DEFINE_MACROS = new HashSet<String>(Arrays.asList(
			"__unsafe_unretained",
			"__strong",
			"__weak"
		));

		/**
		 * Snapshot of the first-pass symbols, built once; builtins() hands this same list instance
		 * to every caller.
		 */
		private static final List<OCMacroSymbol> builtins;
		/**
		 * Every macro from the first pass, keyed by name, as the context reports after lexing both
		 * blocks.
		 */
		private static final Map<String, OCMacroSymbol> ourBuiltinsTable;
		/**
		 * The empty-map initializer runs first; the static block below then replaces it with the
		 * second-pass table.
		 */
		private static Map<String, OCMacroSymbol> ourBuiltinsNoRedefineTable = Collections.emptyMap();

		static
		{

				// One empty inclusion context collects the definitions, and the same instance
				// serves both passes.
				InclusionContext context = InclusionContext.empty();
				OCPreprocessingLexer preprocessingLexer = new OCPreprocessingLexer(context);

				// Lexing through to the end of the text is what records each #define in the
				// context; the tokens themselves are discarded.
				preprocessingLexer.start(TEXT + NO_REDEFINE_TEXT);
				while (preprocessingLexer.getTokenType() != null)
				{
						preprocessingLexer.advance();
				}
				// Read only after the whole text is consumed, so every directive in it has been
				// processed.
				ourBuiltinsTable = context.getSubstitutions();
				// Copies the map's values into a new list, so later changes made through that map
				// do not reach this list.
				builtins = new ArrayList<OCMacroSymbol>(ourBuiltinsTable.values());

				// Restarts the same lexer on the no-redefine block alone; since the context object
				// is reused, the map read next comes from the same context as the first pass.
				preprocessingLexer.start(NO_REDEFINE_TEXT);
				while (preprocessingLexer.getTokenType() != null)
				{
						preprocessingLexer.advance();
				}
				ourBuiltinsNoRedefineTable = context.getSubstitutions();
		}

		private OCBuiltInMacros()
		{
		}

		/**
		 * Shared map built during class loading; every call returns the same instance, not a copy.
		 */
		public static Map<String, OCMacroSymbol> builtinsTable()
		{
				return ourBuiltinsTable;
		}

		/**
		 * Returns false if the name is a key in the no-redefine table or is one of the three
		 * qualifiers. For example, "__weak" gives false, and a name found in neither gives true.
		 * Both checks are exact, case-sensitive string matches.
		 */
		public static boolean canBeDefined(String macro)
		{
				return !ourBuiltinsNoRedefineTable.containsKey(macro) && !NEVER_DEFINE_MACROS.contains(macro);
		}

		public static List<OCMacroSymbol> builtins()
		{
				return builtins;
		}
}
