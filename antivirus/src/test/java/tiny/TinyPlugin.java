package tiny;

import org.bukkit.plugin.java.JavaPlugin;

// The main class of the tiny plugins that the tests put beside AntiVirus; it is only ever loaded from their jars
public class TinyPlugin extends JavaPlugin {
}
