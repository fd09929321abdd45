/*
 * Returns fixed string and int values from both static and instance methods.
 */
package com.MelriTro.JoyMartSocial;

public class TestPlugins {

	public static String ReturnString() 
	{
		return "Static String";
	}
	
	public String ReturnInstanceString()
	{
		return "Instance String";
	}
	
	public static int ReturnInt()
	{
		return 9;
	}
	
	public int ReturnInstanceInt()
	{
		return 9999;
	}
}
