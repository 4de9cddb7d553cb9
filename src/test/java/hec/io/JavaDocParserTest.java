/*
 * Makes javadoc once from the demo fixtures with the JDK's documentation tool, then checks what
 * JavaDocParser answers for those pages: the page file and URL, member text, syntax, anchors and
 * parameter names. makeJavaDoc writes the pages beside the compiled test classes and keeps their
 * folder in _home. Before each test the parser cache is emptied and javaDocHome is pointed at that
 * folder, so each test builds a fresh parser. Tests that need other pages set javaDocHome to a
 * temporary folder after that reset, and the property is cleared once all tests are done.
 */
package hec.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.FlowGauge;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests JavaDocParser on javadoc that the JDK's documentation tool makes at run time from the demo fixtures,
 * and on older-layout pages that the tests write.
 */
class JavaDocParserTest
{
	/**
	 * The made javadoc, at javaDocs/ in a folder on the test classpath, given as an absolute javaDocHome.
	 */
	private static String _home;

	@BeforeAll
	static void makeJavaDoc() throws Exception
	{
		// The code-source location of this test class is its compiled classes folder, so javaDocs/
		// made inside it lies on the test classpath, which loadsPageFromClasspathFolder depends
		// on.
		Path classes = Path.of(JavaDocParserTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path docs = classes.resolve("javaDocs");
		// The tool returns 0 on success; the relative source path means the tests must run from
		// the folder that holds src/test/java.
		assertEquals(0, ToolProvider.getSystemDocumentationTool().run(null, null, null, "-quiet", "-d", docs.toString(),
				"-sourcepath", "src/test/java", "demo"));
		_home = docs + File.separator;
	}

	@BeforeEach
	void useHome()
	{
		// Parsers are cached per class and read javaDocHome when first made.
		JavaDocParser._mappings.clear();
		System.setProperty("javaDocHome", _home);
	}

	@AfterAll
	static void clearHome()
	{
		// Clearing stops the property from reaching other test classes run in the same JVM.
		System.clearProperty("javaDocHome");
	}

	@Test
	void loadsPageFromJavaDocHome()
	{
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		// The page path is the home, then the package as folders, then the simple class name with
		// .html.
		assertEquals(new File(_home + "demo/FlowGauge.html"), parser.getJavaDocFile());
		assertTrue(parser.getJavaDocURL().toString().endsWith("/javaDocs/demo/FlowGauge.html"));
		assertTrue(parser.getJavaDoc().contains("Test fixture: a gauge whose javadoc"));
		parser.close();
		// After close the page text is the empty string rather than null.
		assertEquals("", parser.getJavaDoc());
	}

	@Test
	void loadsPageFromClasspathFolder() throws Exception
	{
		// The working folder has no javaDocs/demo/, so the default home is found on the test classpath.
		System.clearProperty("javaDocHome");
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		assertTrue(parser.getJavaDocFile().isFile());
		assertEquals("public double sum(double... flows)",
				parser.getMethodSyntax(FlowGauge.class.getMethod("sum", double[].class)));
	}

	@Test
	void emptyJavaDocHomeMeansJavaDocs()
	{
		System.setProperty("javaDocHome", "");
		// An empty javaDocHome falls back to the relative javaDocs/ rather than to the folder
		// root.
		assertEquals("javaDocs/", JavaDocParser.getJavaDocHome());
	}

	@Test
	void methodJavaDocSyntaxAndUrl() throws Exception
	{
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		Method sum = FlowGauge.class.getMethod("sum", double[].class);
		assertTrue(parser.getJavaDoc(sum).contains("Add flows."));
		assertEquals("public double sum(double... flows)", parser.getMethodSyntax(sum));
		// A method anchor is its name plus its parameter type names, with a varargs array written
		// as double... rather than double[].
		assertEquals(parser.getJavaDocURL() + "#sum(double...)", parser.getJavaDocUrl(sum));
		// getName is documented on the superclass's page only.
		assertEquals("public String getName()", parser.getMethodSyntax(FlowGauge.class.getMethod("getName")));
		// No page documents toString, so its syntax is the method call.
		assertEquals("toString()", parser.getMethodSyntax(FlowGauge.class.getMethod("toString")));
	}

	@Test
	void olderAnchorLayouts(@TempDir Path home) throws Exception
	{
		Files.createDirectories(home.resolve("demo"));
		// These pages use older layouts: upper-case NAME anchors whose parameter lists are joined
		// by a comma and a space, and signatures split over lines inside PRE.
		Files.writeString(home.resolve("demo/FlowGauge.html"), String.join("\n",
				"<A NAME=\"units\"><!-- --></A><H3>units</H3>", "<PRE>", "public java.lang.String <B>units</B></PRE>",
				"<DL>", "</DL>", "<HR>",
				"<A NAME=\"FlowGauge(java.lang.String, java.lang.String)\"><!-- --></A><H3>FlowGauge</H3>", "<PRE>",
				"public <B>FlowGauge</B>(java.lang.String&nbsp;name,", " java.lang.String&nbsp;units)</PRE>", "<DL>",
				"</DL>", "<hr>",
				"<A NAME=\"rate(java.util.Map, int)\"><!-- --></A><H3>rate</H3>", "<PRE>",
				"public void <B>rate</B>(java.util.Map&lt;java.lang.String,java.lang.Double&gt;&nbsp;ratings,",
				" int&nbsp;scale)</PRE>", "<DL>", "</DL>", "<hr>"));
		// The dashed anchors with one-line signatures.
		Files.writeString(home.resolve("demo/Gauge.html"), String.join("\n", "<a name=\"getName--\">", "<!--   -->",
				"</a>", "<ul class=\"blockList\">", "<li class=\"blockList\">", "<h4>getName</h4>",
				"<pre>public&nbsp;java.lang.String&nbsp;getName()</pre>", "<div class=\"block\">Obtain the name.</div>",
				"</li>", "</ul>"));
		System.setProperty("javaDocHome", home + File.separator);
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		Method rate = FlowGauge.class.getMethod("rate", Map.class, int.class);
		// In this layout the syntax comes back as raw HTML up to and including the closing PRE,
		// with the two signature lines joined so that the first line's "ratings," and the next
		// line's " int" read "ratings, int".
		assertEquals("public void <B>rate</B>(java.util.Map&lt;java.lang.String,java.lang.Double&gt;&nbsp;ratings, "
				+ "int&nbsp;scale)</PRE>", parser.getMethodSyntax(rate));
		// The URL anchor repeats the page's anchor name as written, space included.
		assertEquals(parser.getJavaDocURL() + "#rate(java.util.Map, int)", parser.getJavaDocUrl(rate));
		// getName is found on the superclass page through its dashed anchor getName--, and the
		// static helper returns the whole pre element, tags included.
		assertEquals("<pre>public&nbsp;java.lang.String&nbsp;getName()</pre>",
				JavaDocParser.getMethodSyntaxFromJavaDoc(parser.getJavaDoc(FlowGauge.class.getMethod("getName"))));
		assertEquals("public <B>FlowGauge</B>(java.lang.String&nbsp;name, java.lang.String&nbsp;units)</PRE>",
				parser.getContructorSyntax(FlowGauge.class.getConstructor(String.class, String.class)));
		assertEquals("public java.lang.String <B>units</B></PRE>",
				parser.getFieldSyntax(FlowGauge.class.getField("units")));
	}

	@Test
	void parameterNamesKeepGenericArguments() throws Exception
	{
		Method rate = FlowGauge.class.getMethod("rate", Map.class, int.class);
		// The comma inside Map<String, Double> must not split a parameter, so exactly two names
		// result.
		assertEquals(List.of("ratings", "scale"), JavaDocParser.createParser(FlowGauge.class).getParameterNames(rate));
	}

	@Test
	void constructorJavaDocSyntaxAndUrl() throws Exception
	{
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		Constructor<?> ctor = FlowGauge.class.getConstructor(String.class);
		assertTrue(parser.getJavaDoc(ctor).contains("Make a flow gauge."));
		assertEquals("public FlowGauge(String name)", parser.getContructorSyntax(ctor));
		// Constructor anchors put <init>, percent-encoded as %3Cinit%3E, before the parameter
		// types.
		assertEquals(parser.getJavaDocURL() + "#%3Cinit%3E(java.lang.String)", parser.getJavaDocUrl(ctor));
		// The private constructor is not documented.
		Constructor<?> undocumented = FlowGauge.class.getDeclaredConstructor();
		// The made pages document only public members, so the private no-argument constructor
		// yields null for both text and syntax.
		assertNull(parser.getJavaDoc(undocumented));
		assertNull(parser.getContructorSyntax(undocumented));
	}

	@Test
	void nestedClassPageIsRead() throws Exception
	{
		// Reflection gives an inner class's constructor the enclosing FlowGauge as its first
		// parameter, while the page shows only value.
		Constructor<?> ctor = FlowGauge.Reading.class.getConstructor(FlowGauge.class, double.class);
		assertEquals("public Reading(double value)",
				JavaDocParser.createParser(FlowGauge.Reading.class).getContructorSyntax(ctor));
	}

	@Test
	void fieldJavaDocSyntaxAndUrl() throws Exception
	{
		JavaDocParser parser = JavaDocParser.createParser(FlowGauge.class);
		Field units = FlowGauge.class.getField("units");
		assertTrue(parser.getJavaDoc(units).contains("The units of flow."));
		assertEquals("public String units", parser.getFieldSyntax(units));
		// A field anchor is the bare field name.
		assertEquals(parser.getJavaDocURL() + "#units", parser.getJavaDocUrl(units));
		// The superclass's private field is documented on no page.
		assertNull(parser.getFieldSyntax(FlowGauge.class.getSuperclass().getDeclaredField("_name")));
	}

	@Test
	void identifierStrings() throws Exception
	{
		assertEquals("rate(java.util.Map, int)",
				JavaDocParser.getMethodCall(FlowGauge.class.getMethod("rate", Map.class, int.class)));
		// The call string uses the binary name with $ and keeps the enclosing-instance parameter
		// that the page syntax leaves out.
		assertEquals("FlowGauge$Reading(demo.FlowGauge, double)",
				JavaDocParser.getConstructorCall(FlowGauge.Reading.class.getConstructor(FlowGauge.class, double.class)));
		// An array type is its component's name followed by one [] per dimension.
		assertEquals("java.lang.String[][]", JavaDocParser.getTypeName(String[][].class));
		Method sum = FlowGauge.class.getMethod("sum", double[].class);
		assertEquals("sum(double...)", JavaDocParser.getMethodDetailId(sum));
		assertEquals("sum(double...)", JavaDocParser.getMethodCall(sum));
	}

	@Test
	void javaClassesGetNoPage(@TempDir Path home) throws Exception
	{
		Files.createDirectories(home.resolve("java/lang"));
		Files.writeString(home.resolve("java/lang/String.html"), "<html></html>");
		System.setProperty("javaDocHome", home + File.separator);
		JavaDocParser parser = JavaDocParser.createParser(String.class);
		// String gets no URL and an empty page even though a page exists at its expected path
		// under the home.
		assertNull(parser.getJavaDocURL());
		assertEquals("", parser.getJavaDoc());
	}
}
