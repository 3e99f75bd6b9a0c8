/*
 * Reports whether the query service's version reply is exactly "0.1".
 */
package me.welterio.functions;

public class AutoDisable 
{
	public static boolean version()
	{
		String back = query.send("q=version");
		if(back.equals("0.1"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
