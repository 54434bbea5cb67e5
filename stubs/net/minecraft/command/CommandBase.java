// Stand-in for the game's command base, written for the stand-in game in stubs/.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() { return 4; }

    /** The options that start with the last argument, ignoring case. */
    public static List<String> func_175762_a(String[] args, Collection<?> options) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<String>();
        for (Object option : options) if (option.toString().toLowerCase().startsWith(last)) matches.add(option.toString());
        return matches;
    }
}
