package me.WelteRio.functions;

public class secretcolor {
	
	// Chat colour code for levels 1 to 6, white for anything else
	public static String get_color(int level) {
		 if (level == 1) {
			// Levels run green, dark green, yellow, gold, red, dark red as level rises.
			return "§a";
		 }else if (level == 2){
			return "§2";		 
		 }else if (level == 3){
				return "§e";		 
		 }else if (level == 4){
				return "§6";		 
		 }else if (level == 5){
				return "§c";		 
		 }else if (level == 6){
				return "§4";		 
		 }else {
		// Any level outside 1 to 6, including zero and negatives, falls through to white.
		return "§F";
		 }
	}
}
