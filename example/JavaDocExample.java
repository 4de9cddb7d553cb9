import hec.io.JavaDocParser;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Example: prints what JavaDocParser answers for the public members of the classes named on the command line.
 * Run it with Java's source launcher against target/classes, after making the classes' javadoc into javaDocs/.
 */
public class JavaDocExample
{
	/**
	 * Print the javadoc answers for each class.
	 * @param args The class names.
	 * @throws ClassNotFoundException When a class is not on the classpath.
	 */
	public static void main(String[] args) throws ClassNotFoundException
	{
		for (String name : args)
		{
			Class<?> cls = Class.forName(name);
			JavaDocParser parser = JavaDocParser.createParser(cls);
			System.out.println(name + ": " + parser.getJavaDocURL());
			for (Constructor<?> ctor : cls.getConstructors())
			{
				System.out.println("  " + parser.getContructorSyntax(ctor) + "\n    " + parser.getJavaDocUrl(ctor));
			}
			for (Method m : cls.getDeclaredMethods())
			{
				if (Modifier.isPublic(m.getModifiers()))
				{
					System.out.println("  " + parser.getMethodSyntax(m) + "\n    " + parser.getJavaDocUrl(m)
							+ "\n    parameters: " + parser.getParameterNames(m));
				}
			}
			for (Field f : cls.getFields())
			{
				System.out.println("  " + parser.getFieldSyntax(f) + "\n    " + parser.getJavaDocUrl(f));
			}
		}
	}
}
