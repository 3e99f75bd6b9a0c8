/*
 * Maps a safety level to a Minecraft color code: 1 and 2 are greens, 3 yellow, 4 gold, 5 red and 6
 * dark red, and any other value is white.
 */
package me.welterio.functions;

public class secretcolor 
{
	public static String get_color(int level)
    {
    	if(level == 1)
    	{
    		return "§a";
    	}
    	else if(level == 2)
    	{
    		return "§2";
    	}
    	else if(level == 3)
    	{
    		return "§e";
    	}
    	else if(level == 4)
    	{
    		return "§6";
    	}
    	else if(level == 5)
    	{
    		return "§c";
    	}
    	else if(level == 6)
    	{
    		return "§4";
    	}
    	else
    	{
    		return "§F";
    	}
    }
}
