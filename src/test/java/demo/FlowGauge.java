package demo;

import java.util.Map;

/**
 * Test fixture: a gauge whose javadoc the tests make at run time.
 */
public class FlowGauge extends Gauge
{
	/**
	 * The units of flow.
	 */
	public String units = "cfs";

	/**
	 * Make a flow gauge.
	 * @param name The gauge name.
	 */
	public FlowGauge(String name)
	{
		super(name);
	}

	/**
	 * Make a flow gauge with its units.
	 * @param name The gauge name.
	 * @param units The units of flow.
	 */
	public FlowGauge(String name, String units)
	{
		this(name);
		this.units = units;
	}

	private FlowGauge()
	{
		this("");
	}

	/**
	 * Add flows.
	 * @param flows The flows.
	 * @return The total flow.
	 */
	public double sum(double... flows)
	{
		double total = 0;
		for (double flow : flows)
		{
			total += flow;
		}
		return total;
	}

	/**
	 * Rate the gauge.
	 * @param ratings The ratings by stage.
	 * @param scale The scale.
	 */
	public void rate(Map<String, Double> ratings, int scale)
	{
	}

	/**
	 * A reading of the gauge.
	 */
	public class Reading
	{
		/**
		 * Make a reading.
		 * @param value The value read.
		 */
		public Reading(double value)
		{
		}
	}
}
