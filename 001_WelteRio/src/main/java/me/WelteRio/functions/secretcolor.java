package me.WelteRio.functions;

public class secretcolor {
	
	// Chat colour code for levels 1 to 6, white for anything else
	public static String get_color(int count) {
		 if (count == 1) {
			// Levels run green, dark green, yellow, gold, red, dark red as count rises.
			return "§a";
		 }else if (count == 2){
			return "§2";		 
		 }else if (count == 3){
				return "§e";		 
		 }else if (count == 4){
				return "§6";		 
		 }else if (count == 5){
				return "§c";		 
		 }else if (count == 6){
				return "§4";		 
		 }else {
		// Any count outside 1 to 6, including zero and negatives, falls through to white.
		return "§F";
		 }
	}
}
