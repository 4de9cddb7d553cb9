package demo;

/**
 * Test fixture: the superclass whose page documents an inherited method.
 */
public class Gauge
{
	private final String _name;

	/**
	 * Make a gauge.
	 * @param name The gauge name.
	 */
	public Gauge(String name)
	{
		_name = name;
	}

	/**
	 * Obtain the gauge name.
	 * @return The gauge name.
	 */
	public String getName()
	{
		return _name;
	}
}
