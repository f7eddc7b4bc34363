package com.dalvelor.vnand.gameengines.vnovels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The VariableBox acts as a container for different variables (as a hash map)
 * 
 * 
 */
public class VariableBox
{
	/**
	 * Matches {$name} (the name may hold . and -) or $name. The range A-z also admits [ \ ] ^ _
	 * and `. Either form may be empty.
	 */
	static final Pattern var_re = Pattern.compile("\\{\\$([a-zA-z0-9_\\.\\-]*)\\}|\\$([a-zA-z0-9_]*)");

	HashMap<String, Variable> variables = new HashMap<String, Variable>();

	// boolean to determine if the variable box is tracking case-sensitive or lower case variables
	private boolean case_sensitive;

	/**
	 * Constructor defaults to case-sensitive variables true.
	 */
	public VariableBox()
	{
		this.case_sensitive = true;
	}

	/**
	 * Constructor that allows you to manually set case-sensitivity.
	 * 
	 * @param case_sensitive
	 *            - Use case-sensitivity (true) or force variables to lower case (false)
	 */
	public VariableBox(boolean case_sensitive)
	{
		this.case_sensitive = case_sensitive;
	}

	public boolean contains(String variable)
	{
		return variables.containsKey(variable);
	}

	/**
	 * Set variable setting the local mode to true.
	 * 
	 * @param variable
	 * @param value
	 */
	public void setVariable(String variable, String value)
	{
		// An existing variable keeps its local flag. A new one is local.
		if (variables.containsKey(variable))
		{
			Variable v = variables.get(variable);
			v.setValue(value);
		}
		else
		{
			Variable v = new Variable(variable, value, true);
			this.setVariable(v);
		}
	}

	public void setVariable(String variable, float value)
	{
		this.setVariable(variable, "" + value);
	}

	public void setVariable(String variable, int value)
	{
		this.setVariable(variable, "" + value);
	}

	public void setVariable(String variable, String value, boolean local)
	{
		if (variables.containsKey(variable))
		{
			Variable v = variables.get(variable);
			// This overload also resets the local flag of an existing variable.
			v.local = local;
			v.setValue(value);
		}
		else
		{
			Variable v = new Variable(variable, value, local);
			this.setVariable(v);
		}
	}

	public void setVariable(String variable, float value, boolean local)
	{
		this.setVariable(variable, "" + value, local);
	}

	public void setVariable(String variable, int value, boolean local)
	{
		this.setVariable(variable, "" + value, local);
	}

	public void setVariable(Variable v)
	{
		variables.put(v.name, v);
	}

	public Variable getVariable(String variable)
	{
		if (variables.containsKey(variable))
			return variables.get(variable);
		// Throws for unknown names. contains can be checked first.
		throw new RuntimeException("Variable " + variable + " hasn't been assigned.");
	}

	public void clearLocalVariables()
	{
		// Keys are collected first because removing them while iterating the keySet would throw
		// ConcurrentModificationException.
		ArrayList<String> clear = new ArrayList<String>();
		for (String s : variables.keySet())
		{
			Variable v = variables.get(s);
			if (v.local)
				clear.add(s);
		}
		for (String s : clear)
			variables.remove(s);
	}

	public void clearGlobalVariables()
	{
		ArrayList<String> clear = new ArrayList<String>();
		for (String s : variables.keySet())
		{
			Variable v = variables.get(s);
			if (!v.local)
				clear.add(s);
		}
		for (String s : clear)
			variables.remove(s);
	}

	public void removeVariable(String variable)
	{
		variables.remove(variable);
	}

	/**
	 * Unknown non-numbers read as 0. A known variable with non-numeric text still throws.
	 */
	public float getVal(String v)
	{
		if (this.contains(v))
		{
			return this.getVariable(v).getNumericValue();
		}
		else
		{
			float ov = 0f;
			try
			{
				ov = Float.parseFloat(v);
			}
			catch (NumberFormatException e)
			{
				ov = 0;
			}
			return ov;
		}
	}

	public String getValAsString(String v)
	{
		// A leading quote marks a literal, and all quote characters are removed from it. For
		// example "a"b gives ab.
		if (!v.isEmpty() && v.charAt(0) == '"')
		{
			v = v.replace("\"", "");
			return v;
		}
		else if (this.contains(v))
		{
			return this.getVariable(v).getValue();
		}
		else
		{
			String ov = "";
			try
			{
				// Integer parsing only, so an unknown "2.5" gives "0", while "-3" stays "-3".
				ov = "" + Integer.parseInt(v);
			}
			catch (NumberFormatException e)
			{
				ov = "0";
			}
			return ov;
		}
	}
	/**
	 * Replaces any $variable_name and {$variable_name} with its value; names that aren't set currently in the
	 * variable box are replaced by their integer value, or "0" if they aren't numbers.
	 * 
	 * @param s
	 * @return
	 */
	public String replaceVars(String s)
	{
		Matcher m = var_re.matcher(s);
		StringBuffer sb = new StringBuffer(s.length());
		while (m.find())
		{
			// Group 1 is the braced form and group 2 the bare one.
			String varname = m.group(1) == null ? m.group(2) : m.group(1);
			// quoteReplacement keeps any $ or \ in a value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement("" + getValAsString(varname)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
