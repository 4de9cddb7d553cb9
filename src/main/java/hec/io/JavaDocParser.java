package hec.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for parsing the document contained in a field, constructor or method's java doc.
 * @see java.lang.reflect.Constructor
 * @see java.lang.reflect.Field
 * @see java.lang.reflect.Method
 */
public class JavaDocParser
{
	private static final String JAVA_DOC_HOME_PROPERTY = "javaDocHome";
	private static final String DETAIL_START = "<section class=\"detail\" id=\"";
	private static final String DETAIL_END = "</section>";
	private static final String PARAMETERS_START = "<span class=\"parameters\">";
	private static final String SIGNATURE_START = "<div class=\"member-signature\">";
	/**
	 * The java doc parser. Maintained as class data.
	 */
	static Map<Class<?>, SoftReference<JavaDocParser>> _mappings = new WeakHashMap<>();
	/**
	 * The class being mapped.
	 */
	private final Class<?> _cls;
	/**
	 * Zero or more lines of data from the file.
	 */
	private final List<String> _fileContents = new ArrayList<>(100);
	/**
	 * The location from which the contents were taken.
	 */
	private String _jdocFile;
	/**
	 * The file from which the contents were taken.
	 */
	private File _theFile;
	/**
	 * The url from which the contents were taken.
	 */
	private URL _url;

	/**
	 * Instantiate a new java doc parser.
	 * @param cls The class.
	 *
	 */
	private JavaDocParser(Class<?> cls)
	{
		_cls = cls;
		// Reading happens here, so the first createParser call for a class does the I/O. Read
		// failures are logged and leave the contents empty.
		readJDocFile();
	}

	/**
	 * Obtain a parser for a class.
	 * @param cls The class.
	 * @return The parser.
	 */
	public static JavaDocParser createParser(Class<?> cls)
	{
		// One parser is kept per class, so each file is read once unless memory runs short. The
		// parser holds its class, so it is held softly, else the weak key would never be freed.
		// WeakHashMap accepts a null key, giving a parser with no contents.
		SoftReference<JavaDocParser> ref = _mappings.get(cls);
		JavaDocParser parser = ref == null ? null : ref.get();
		if (parser == null)
		{
			parser = new JavaDocParser(cls);
			_mappings.put(cls, new SoftReference<>(parser));
		}
		return parser;
	}

	/**
	 * Read the file.
	 *
	 */
	private void readJDocFile()
	{
		// read the java doc file from the java doc directory.
		if (_cls == null)
		{
			return;
		}
		String clsName = _cls.getName();

		// For example "a.b.C$D" becomes "a/b/C.D", looked up as a/b/C.D.html under the home, the
		// name javadoc gives a nested class's page.
		clsName = clsName.replace('.', '/').replace('$', '.');
		if (clsName.startsWith("java"))
		{
			// Classes whose path begins with java get no contents and no URL.
			return;
		}
		if (clsName.startsWith("javax"))
		{
			return;
		}
		final String jDocHome = getJavaDocHome();
		// The home is prefixed directly, so it must end with a separator, as the default
		// "javaDocs/" does.
		_jdocFile = jDocHome + clsName + ".html";
		File f = new File(_jdocFile);
		// The relative path is tried against the working directory first, then as a system
		// classpath resource.
		if (!f.exists())
		{
			_url = ClassLoader.getSystemClassLoader().getResource(_jdocFile);
			f = null;
		}
		else
		{
			try
			{
				_url = f.toURL();
			}
			catch (MalformedURLException ure)
			{
				logger.log(Level.SEVERE, "readJDocFile: " + ure, ure);
			}
			_theFile = f;
		}
		if (_url == null)
		{
			logger.log(Level.FINE, "readJDocFile: {0} not loaded", _jdocFile);
			return;
		}
		// From here on _jdocFile holds the URL text, which the getJavaDocUrl methods use as the
		// base before "#".
		_jdocFile = _url.toString();

		if (f == null)
		{
			if (_jdocFile.startsWith("file:/"))
			{
				// The file: URL is turned into its file path, with escapes such as %20 decoded.
				_theFile = new File(URI.create(_jdocFile));
			}
			else
			{
				_theFile = new File(_jdocFile);
			}
		}
		// A jar: URL has no file on disk, so the existence check applies only to other URLs.
		if (!_theFile.exists() && !_jdocFile.startsWith("jar:"))
		{
			logger.log(Level.FINE, "readJDocFile: file {0} doesn''t exist", _jdocFile);
			_theFile = null;
			return;
		}
		BufferedReader reader = null;
		try
		{
			if (_jdocFile.startsWith("jar:"))
			{
				// read the doc from the class path.
				InputStream is = getClass().getResourceAsStream(jDocHome + clsName + ".html");

				if (is == null)
				{
					is = ClassLoader.getSystemClassLoader()
					.getResourceAsStream(jDocHome + clsName + ".html");

				}
				if (is == null)
				{
					logger.log(Level.FINE, "readJDocFile: failed to find java doc file {0}{1}.html", new Object[]
					{ jDocHome, clsName });
					return;
				}
				// Both readers use the platform default charset.
				reader = new BufferedReader(new InputStreamReader(is));
			}
			else
			{
				reader = new BufferedReader(new FileReader(_theFile));
			}
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are stored without terminators, and getJavaDoc adds "\n" back.
				_fileContents.add(line);
			}
		}
		catch (IOException ioe)
		{
			logger.log(Level.SEVERE, "readJDocFile:IOError reading " + _jdocFile + " Error:" + ioe, ioe);
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ioe)
			{
				logger.log(Level.SEVERE, "readJDocFile: IOError close file " + _jdocFile + " Error" + ioe, ioe);
			}
		}
	}

	/**
	 * Obtain java doc as a string.
	 * @return A string containing the java doc.
	 */
	public String getJavaDoc()
	{
		// Capacity is a guess of 80 characters per line.
		StringBuilder buf = new StringBuilder(_fileContents.size() * 80);
		for (int i = 0; i < _fileContents.size(); i++)
		{
			buf.append(_fileContents.get(i));
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Obtain java doc file.
	 * @return The java doc file.
	 */
	public File getJavaDocFile()
	{
		return _theFile;
	}

	/**
	 * Obtain java doc url.
	 * @return The java doc url.
	 */
	public URL getJavaDocURL()
	{
		return _url;
	}

	/**
	 * Obtain java docs home path.
	 * @return The java docs home path.
	 */
	public static String getJavaDocHome()
	{
		if (System.getProperty(JAVA_DOC_HOME_PROPERTY) != null && !System.getProperty(JAVA_DOC_HOME_PROPERTY).isEmpty())
		{
			return System.getProperty(JAVA_DOC_HOME_PROPERTY);
		}
		return "javaDocs/";
	}

	/**
	 * Obtain the contructor syntax.
	 * @param ctor The ctor.
	 * @return The ctor syntax.
	 */
	public String getContructorSyntax(Constructor<?> ctor) {
		String jdoc = getJavaDoc(ctor);
		if (jdoc == null)
		{
			return null;
		}
		String signature = getSignatureFromMemberDiv(jdoc);
		if (signature != null)
		{
			return signature;
		}
		// In the older layout the signature follows a line that is exactly <PRE>. It may span
		// lines, which are joined until one contains the closing parenthesis.
		StringTokenizer tokenizer = new StringTokenizer(jdoc, "\n");
		StringBuilder buf = new StringBuilder();
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("<PRE>"))
			{
				token = tokenizer.nextToken();
				buf.append(token);
				while (!token.contains(")") && tokenizer.hasMoreTokens())
				{
					token = tokenizer.nextToken();
					buf.append(token);
				}
				return buf.toString();
			}
		}
		return jdoc;
	}

	/**
	 * Obtain field's syntax.
	 * @param f The field whose syntax is being obtained.
	 * @return The field's syntax.
	 */
	public String getFieldSyntax(Field f) {
		String jdoc = getJavaDoc(f);
		if (jdoc == null)
		{
			return null;
		}
		String signature = getSignatureFromMemberDiv(jdoc);
		if (signature != null)
		{
			return signature;
		}
		StringTokenizer tokenizer = new StringTokenizer(jdoc, "\n");
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("<PRE>"))
			{
				return tokenizer.nextToken();
			}
		}
		return jdoc;
	}

	/**
	 * Obtain java doc url for a field.
	 * @param f The field whose url is being obtained.
	 * @return A string containing a url.
	 */
	public String getJavaDocUrl(Field f) {
		if (f == null)
		{
			return null;
		}
		String fieldCall = getField(f);
		if (findDetailStart(fieldCall) > -1)
		{
			return _jdocFile + "#" + toFragment(fieldCall);
		}
		return _jdocFile + "#" + fieldCall;
	}

	/**
	 * Obtain java doc for a field.
	 * @param f The field whose java doc is being obtained.
	 * @return A string containing the java doc.
	 */
	public String getJavaDoc(Field f)
	{
		if (f == null)
		{
			return null;
		}
		String fieldCall = getField(f);
		String detail = findDetailBlock(fieldCall);
		if (detail != null)
		{
			return detail;
		}
		// This older layout's anchor is matched case-sensitively. The block keeps the anchor line
		// and stops before the first line containing </DL>.
		String lookForLine = "<A NAME=\"" + fieldCall + "\">";
		String endLine = "</DL>";
		StringBuilder buf = new StringBuilder();
		boolean done = false;
		for (int i = 0; i < _fileContents.size(); i++)
		{
			String line = _fileContents.get(i);
			if (line.contains(lookForLine))
			{
				buf.append("<html>");
				buf.append(line);
				buf.append("\n");
				for (int j = i + 1; j < _fileContents.size(); j++)
				{
					line = _fileContents.get(j);
					if (line.contains(endLine))
					{
						done = true;
						break;
					}
					buf.append(line);
					buf.append("\n");
				}
			}
			if (done)
			{
				break;
			}
		}

		// go up the class hierarchy
		if (buf.isEmpty() && _cls != null)
		{
			// Fields are searched up the superclass chain. The chain ends at a parser built for a
			// null class, whose result is null.
			Class<?> superCls = _cls.getSuperclass();
			JavaDocParser superJavaDoc = createParser(superCls);
			return superJavaDoc.getJavaDoc(f);
		}
		if (buf.isEmpty())
		{
			return null;
		}

		buf.append("</html>");
		return buf.toString();
	}

	/**
	 * Obtain the name of a field.
	 * @param f The field.
	 * @return The field name.
	 */
	public String getField(Field f)
	{
		if (f == null)
		{
			return null;
		}
		return f.getName();
	}

	/**
	 * Obtain method syntax.
	 * @param m The method.
	 * @return The method syntax.
	 */
	public String getMethodSyntax(Method m)
	{
		String jdoc = getJavaDoc(m);
		if (jdoc == null)
		{
			return getMethodCall(m);
		}
		return getMethodSyntaxFromJavaDoc(jdoc);
	}

	/**
	 * Reduce a block of java doc to its syntax.
	 * @param jdoc The contents of a javadoc for a method.
	 * @return A string containing only the syntax.
	 */
	public static String getMethodSyntaxFromJavaDoc(String jdoc)
	{
		String signature = getSignatureFromMemberDiv(jdoc);
		if (signature != null)
		{
			return signature;
		}
		StringTokenizer tokenizer = new StringTokenizer(jdoc, "\n");
		StringBuilder buf = new StringBuilder();
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();

			// The signature may span lines. Lines are joined with no separator until one contains
			// the closing parenthesis.
			if (token.equalsIgnoreCase("<PRE>") || token.startsWith("<pre>"))
			{
				if (token.startsWith("<pre>"))
				{
					buf.append(token);
				}
				else
				{
					token = tokenizer.nextToken();
					buf.append(token);
				}

				while (!token.contains(")") && tokenizer.hasMoreTokens())
				{
					token = tokenizer.nextToken();
					buf.append(token);
				}
				return buf.toString();
			}
		}
		return jdoc;
	}

	/**
	 * Obtain java doc url for a constructor.
	 * @param ctor The constructor.
	 * @return A string containing the url.
	 */
	public String getJavaDocUrl(Constructor<?> ctor)
	{
		if (ctor == null)
		{
			return null;
		}
		String detailId = findDetailId(getConstructorDetailIds(ctor));
		if (detailId != null)
		{
			return _jdocFile + "#" + toFragment(detailId);
		}
		String ctorCall = getConstructorCall(ctor);
		return _jdocFile + "#" + ctorCall;
	}

	/**
	 * Obtain java doc for a constructor.
	 * @param ctor The constructor.
	 * @return A string containing the java doc.
	 */
	public String getJavaDoc(Constructor<?> ctor)
	{
		if (ctor == null)
		{
			return null;
		}
		String detailId = findDetailId(getConstructorDetailIds(ctor));
		if (detailId != null)
		{
			return findDetailBlock(detailId);
		}
		String ctorCall = getConstructorCall(ctor);
		String lookForLine = "<A NAME=\"" + ctorCall + "\">";
		String endLine = "<HR>";
		String endLine2 = "</DL>";
		StringBuilder buf = new StringBuilder();
		boolean done = false;

		for (int i = 0; i < _fileContents.size(); i++)
		{
			String line = _fileContents.get(i);
			if (line.contains(lookForLine))
			{
				buf.append("<html>");
				buf.append(line);
				buf.append("\n");
				for (int j = i + 1; j < _fileContents.size(); j++)
				{
					line = _fileContents.get(j);
					if (line.contains(endLine) || line.contains(endLine2))
					{
						done = true;
						break;
					}
					buf.append(line);
					buf.append("\n");
				}
			}
			if (done)
			{
				break;
			}
		}
		// Constructors are not inherited, so there is no superclass search and an absent
		// constructor gives null.
		if (buf.isEmpty())
		{
			return null;
		}
		buf.append("</html>");
		return buf.toString();
	}

	/**
	 * Obtain java doc url for a method.
	 * @param m The method.
	 * @return A string containing the url.
	 */
	public String getJavaDocUrl(Method m)
	{
		if (m == null)
		{
			return null;
		}
		String detailId = getMethodDetailId(m);
		// The section-style id is checked first, falling back to the older anchor name "name(type,
		// type)".
		if (findDetailStart(detailId) > -1)
		{
			return _jdocFile + "#" + toFragment(detailId);
		}
		String methodCall = getMethodCall(m);
		return _jdocFile + "#" + methodCall;
	}

	/**
	 * Obtain java doc for a method.
	 * @param m The method.
	 * @return A string containing the java doc.
	 */
	public String getJavaDoc(Method m)
	{
		if (m == null)
		{
			return null;
		}
		String detail = findDetailBlock(getMethodDetailId(m));
		if (detail != null)
		{
			return detail;
		}
		String methodCall = getMethodCall(m);
		String lookForLine = "<A NAME=\"" + methodCall + "\">";
		// alternate anchor form with dashes in place of parentheses and separators
		String dashedMethodCall = methodCall.replace('(', '-');
		dashedMethodCall = dashedMethodCall.replace(')', '-');
		dashedMethodCall = dashedMethodCall.replace(", ", "-");
		String dashedLookForLine = "<a name=\"" + dashedMethodCall + "\">";
		dashedLookForLine = dashedLookForLine.toLowerCase();
		lookForLine = lookForLine.toLowerCase();
		String endLine = "<hr>";
		String endLine2 = "</ul>";
		StringBuilder buf = new StringBuilder();
		boolean done = false;
		for (int i = 0; i < _fileContents.size(); i++)
		{
			String line = _fileContents.get(i);
			// Only the anchor line is lowercased for matching, and it is stored lowercased.
			// Following lines keep their case, and the end markers match them in either case.
			line = line.toLowerCase();
			if (line.contains(lookForLine) || line.contains(dashedLookForLine))
			{
				buf.append("<html>");
				buf.append(line);
				buf.append("\n");
				for (int j = i + 1; j < _fileContents.size(); j++)
				{
					line = _fileContents.get(j);
					if (line.toLowerCase().contains(endLine) || line.toLowerCase().contains(endLine2))
					{
						done = true;
						break;
					}
					buf.append(line);
					buf.append("\n");
				}
			}
			if (done)
			{
				break;
			}
		}

		// go up the class hierarchy
		if (buf.isEmpty() && _cls != null)
		{
			Class<?> superCls = _cls.getSuperclass();
			JavaDocParser superJavaDoc = createParser(superCls);
			return superJavaDoc.getJavaDoc(m);
		}
		if (buf.isEmpty())
		{
			return null;
		}

		buf.append("</html>");
		return buf.toString();
	}

	/**
	 * Obtain the java doc parameter names for a method.
	 * @param m The method to parse.
	 * @return The parameter names from the java doc.
	 */
	public List<String> getParameterNames(Method m)
	{
		if (m == null)
		{
			return Collections.emptyList();
		}
		int start = findDetailStart(getMethodDetailId(m));
		if (start < 0)
		{
			// The search climbs superclasses until none is left, then returns an empty list.
			Class<?> superCls = _cls == null ? null : _cls.getSuperclass();
			return superCls == null ? Collections.emptyList() : createParser(superCls).getParameterNames(m);
		}
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < _fileContents.size(); i++)
		{
			String line = _fileContents.get(i);
			// The start line is always kept, even if it holds the section close.
			if (i > start && line.contains(DETAIL_END))
			{
				break;
			}
			buf.append(line).append(' ');
		}
		String parameters = extractElement(buf.toString(), PARAMETERS_START, "span");
		if (parameters == null)
		{
			return Collections.emptyList();
		}
		String text = toPlainText(parameters).trim();
		if (text.startsWith("("))
		{
			text = text.substring(1);
		}
		if (text.endsWith(")"))
		{
			text = text.substring(0, text.length() - 1);
		}
		List<String> names = new ArrayList<>();
		int depth = 0;
		int partStart = 0;
		// Running one step past the end and treating it as a comma flushes the final parameter.
		// For example "(int count, java.util.Map<String, Integer> m)" gives count and m.
		for (int i = 0; i <= text.length(); i++)
		{
			char c = i < text.length() ? text.charAt(i) : ',';
			// Angle-bracket depth keeps commas inside generic arguments from splitting a
			// parameter.
			if (c == '<')
			{
				depth++;
			}
			else if (c == '>')
			{
				depth--;
			}
			else if (c == ',' && depth <= 0)
			{
				String part = text.substring(partStart, i).trim();
				partStart = i + 1;
				if (!part.isEmpty())
				{
					// The name is the last space-separated word, so "java.lang.String... args"
					// yields args.
					names.add(part.substring(part.lastIndexOf(' ') + 1));
				}
			}
		}
		return names;
	}

	/**
	 * Obtain the javadoc member identifier for a method.
	 * @param m The method.
	 * @return A string containing the identifier, for example {@code equals(Object)}.
	 */
	public static String getMethodDetailId(Method m)
	{
		// Parameter types use canonical names joined by a comma with no space, e.g.
		// "put(java.lang.Object,java.lang.Object)".
		return m.getName() + "(" + getDetailParameters(m.getParameterTypes(), m.isVarArgs()) + ")";
	}

	/**
	 * Obtain possible javadoc member identifiers for a constructor.
	 * @param ctor The constructor.
	 * @return Zero or more identifiers, for example {@code <init>(int)} and {@code FrameRates(int)}.
	 */
	static List<String> getConstructorDetailIds(Constructor<?> ctor)
	{
		Class<?>[] types = ctor.getParameterTypes();
		Class<?> declaring = ctor.getDeclaringClass();
		// Inner (non-static member) class constructors receive the enclosing instance as their
		// first reflected parameter, so it is dropped to match the documented signature.
		if (declaring.isMemberClass() && !Modifier.isStatic(declaring.getModifiers()) && types.length > 0)
		{
			Class<?>[] shortened = new Class<?>[types.length - 1];
			System.arraycopy(types, 1, shortened, 0, shortened.length);
			types = shortened;
		}
		String params = "(" + getDetailParameters(types, ctor.isVarArgs()) + ")";
		List<String> ids = new ArrayList<>(2);
		// Both forms are tried in this order by findDetailId, and the first present in the file
		// wins.
		ids.add("<init>" + params);
		ids.add(declaring.getSimpleName() + params);
		return ids;
	}

	/**
	 * Build the comma-separated parameter portion of a javadoc member identifier.
	 * @param types The parameter types.
	 * @param varArgs Whether the final array parameter is a varargs parameter.
	 * @return The parameter portion without parentheses.
	 */
	private static String getDetailParameters(Class<?>[] types, boolean varArgs)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < types.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			// A varargs array is written as its component type plus "...", e.g.
			// "java.lang.String...".
			if (varArgs && i == types.length - 1 && types[i].isArray())
			{
				sb.append(getCanonicalTypeName(types[i].getComponentType())).append("...");
			}
			else
			{
				sb.append(getCanonicalTypeName(types[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Obtain a canonical type name, including array suffixes.
	 * @param type The type.
	 * @return The canonical type name, or its runtime name when no canonical name exists.
	 */
	private static String getCanonicalTypeName(Class<?> type)
	{
		if (type.isArray())
		{
			// Arrays recurse per dimension, e.g. int[][] becomes "int[][]".
			return getCanonicalTypeName(type.getComponentType()) + "[]";
		}
		String name = type.getCanonicalName();
		// Local and anonymous classes have no canonical name, so the runtime name is used.
		return name != null ? name : type.getName();
	}

	/**
	 * Find the first javadoc member detail identifier that exists in the file.
	 * @param ids The candidate identifiers.
	 * @return The matching identifier, or {@code null} when none exists.
	 */
	private String findDetailId(List<String> ids)
	{
		for (String id : ids)
		{
			if (findDetailStart(id) > -1)
			{
				return id;
			}
		}
		return null;
	}

	/**
	 * Find the starting line of a javadoc member detail block.
	 * @param id The member identifier.
	 * @return The starting line index, or {@code -1} when the member is absent.
	 */
	private int findDetailStart(String id)
	{
		// Ids are entity-escaped as they appear in the id attribute, e.g. "<init>(int)" becomes
		// "&lt;init&gt;(int)". The closing quote stops "foo(int)" from matching "foo(int...)".
		String lookFor = DETAIL_START + escapeHtml(id) + "\"";
		for (int i = 0; i < _fileContents.size(); i++)
		{
			if (_fileContents.get(i).contains(lookFor))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Extract a javadoc member detail block.
	 * @param id The member identifier.
	 * @return The detail block, or {@code null} when the member is absent.
	 */
	private String findDetailBlock(String id)
	{
		int start = findDetailStart(id);
		if (start < 0)
		{
			return null;
		}
		StringBuilder buf = new StringBuilder("<html>");
		buf.append(_fileContents.get(start)).append("\n");
		for (int i = start + 1; i < _fileContents.size(); i++)
		{
			String line = _fileContents.get(i);
			if (line.contains(DETAIL_END))
			{
				break;
			}
			buf.append(line).append("\n");
		}
		buf.append("</html>");
		return buf.toString();
	}

	/**
	 * Obtain an anchor fragment for HTML identifiers containing markup characters.
	 * @param id The member identifier.
	 * @return The escaped fragment.
	 */
	private static String toFragment(String id)
	{
		// Only < and > are percent-encoded, e.g. "<init>(int)" becomes "%3Cinit%3E(int)".
		return id.replace("<", "%3C").replace(">", "%3E");
	}

	/**
	 * Escape an identifier for use in an HTML attribute selector.
	 * @param text The text to escape.
	 * @return The escaped text.
	 */
	private static String escapeHtml(String text)
	{
		// The ampersand is replaced first so the entities produced for < and > are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Obtain the signature text contained beneath modern javadoc member details.
	 * @param jdoc The extracted javadoc block.
	 * @return The signature, or {@code null} when no signature block exists.
	 */
	private static String getSignatureFromMemberDiv(String jdoc)
	{
		String signature = extractElement(jdoc, SIGNATURE_START, "div");
		// Whitespace runs, including line breaks, collapse to single spaces.
		return signature == null ? null : toPlainText(signature).replaceAll("\\s+", " ").trim();
	}

	/**
	 * Extract the balanced contents of a simple element beginning at a marker.
	 * @param html The HTML text.
	 * @param openTag The complete opening tag marker.
	 * @param tagName The element name.
	 * @return The element contents, or {@code null} when the marker is absent.
	 */
	private static String extractElement(String html, String openTag, String tagName)
	{
		int start = html.indexOf(openTag);
		if (start < 0)
		{
			return null;
		}
		start += openTag.length();
		String open = "<" + tagName;
		String close = "</" + tagName + ">";
		int depth = 1;
		int pos = start;
		// Nested elements of the same name raise the depth. The contents end at the close tag that
		// brings depth back to zero. Without a close tag, the rest of the text is returned.
		while (true)
		{
			int nextClose = html.indexOf(close, pos);
			if (nextClose < 0)
			{
				return html.substring(start);
			}
			int nextOpen = html.indexOf(open, pos);
			if (nextOpen > -1 && nextOpen < nextClose)
			{
				depth++;
				pos = nextOpen + open.length();
			}
			else
			{
				depth--;
				pos = nextClose + close.length();
				if (depth == 0)
				{
					return html.substring(start, nextClose);
				}
			}
		}
	}

	/**
	 * Reduce a small HTML fragment to unescaped plain text.
	 * @param html The HTML fragment.
	 * @return The plain text.
	 */
	private static String toPlainText(String html)
	{
		// Tags are stripped before entities are decoded, so a decoded < or > is never taken for a
		// tag.
		String text = html.replaceAll("<[^>]*>", "");
		// The ampersand is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * Clear off the member data.
	 */
	public void close()
	{
		// The parser stays cached after this, so later lookups on it find nothing.
		_fileContents.clear();
	}

	public static String getConstructorCall(Constructor<?> ctor)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			String name = ctor.getName();
			// Only the package is removed, so a nested class keeps its $ form, as in
			// FrameRates$FrameRate.
			int idx = name.lastIndexOf("."); // remove package, for example
			if (idx > -1)
			{
				name = name.substring(idx + 1); // FrameRates$FrameRate example
			}
			sb.append(name).append('(');
			Class<?>[] params = ctor.getParameterTypes();
			for (int j = 0; j < params.length; j++)
			{
				sb.append(getTypeName(params[j]));
				if (j < (params.length - 1))
				{
					// Constructor anchors join types with ", ", as method anchors do.
					sb.append(", ");
				}
			}
			sb.append(')');
			return sb.toString();
		}
		catch (Exception e)
		{
			// Failures are returned as text in angle brackets instead of being thrown.
			return "<" + e + ">";
		}
	}

	public static String getMethodCall(Method method)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append(method.getName()).append('(');
			Class<?>[] params = method.getParameterTypes();
			for (int j = 0; j < params.length; j++)
			{
				// A varargs array is written as its component type plus "...", as its anchor has it.
				if (method.isVarArgs() && j == params.length - 1)
				{
					sb.append(getTypeName(params[j].getComponentType())).append("...");
				}
				else
				{
					sb.append(getTypeName(params[j]));
				}
				if (j < (params.length - 1))
				{
					sb.append(", ");
				}
			}
			sb.append(')');
			return sb.toString();
		}
		catch (Exception e)
		{
			return "<" + e + ">";
		}
	}

	public static String getTypeName(Class<?> type)
	{
		if (type.isArray())
		{
			try
			{
				Class<?> cl = type;
				int dimensions = 0;
				while (cl.isArray())
				{
					dimensions++;
					cl = cl.getComponentType();
				}
				// For example a String[][] parameter gives "java.lang.String[][]". Non-arrays use
				// the runtime name.
				return cl.getName() + "[]".repeat(dimensions);
			}
			catch (Exception e)
			{
			}
		}
		return type.getName();
	}

	public static final Logger logger = Logger.getLogger(JavaDocParser.class.getName());
}
