package com.dalvelor.vnand.gameengines.vnovels;

/**
 * A single variable class- contains data, raw as a String, and functions to parse it as a number.
 * 
 * 
 */
public class Variable
{
	/**
	 * Only local variables go into a VNSave.
	 */
	public boolean local; // saves/loads with script and local of where you are in
	// script
	public String name;
	/**
	 * Stored as text and parsed on each numeric use. setValue(float) stores for example "3.0".
	 */
	public String value;

	public Variable(String name, String value, boolean local)
	{
		this.name = name;
		setValue(value);
		this.local = local;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Parse as a number to return the floating point representation.
	 * 
	 * @return
	 */
	public float getNumericValue()
	{
		return Float.parseFloat(this.value);
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setValue(float value)
	{
		setValue("" + value);
	}

	public void addValue(String value)
	{
		addValue(Float.parseFloat(value));
	}

	public void addValue(float value)
	{
		// Throws NumberFormatException if the current value or the argument is not numeric.
		setValue(getNumericValue() + value);
	}
}
