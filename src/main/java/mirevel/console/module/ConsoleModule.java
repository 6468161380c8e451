/*
 * Registers a list extension named console whose entries are ConsoleNode objects. After
 * configuration it groups their command classes by console name and stores one CommandFactory per
 * name in the prototype context, keyed by that name.
 */
package mirevel.console.module;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import mirevel.console.CommandFactory;
import mirevel.console.Exit;
import mirevel.console.Help;
import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.exception.Errors;
import mirevel.extention.ExtentionPoints;
import mirevel.extention.ExtentionPoints.AfterConfigExtentionPoint;
import mirevel.extention.ExtentionPoints.DefineExtentionPoint;

/**
 * 将扩展点与命令行factory绑定在一起
 */
public class ConsoleModule {

	@DefineExtentionPoint
	public void defineCommandExtentionPoint(PluginLoader loader){
		loader.defineListExtention("console", ConsoleNode.class);
	}

	@AfterConfigExtentionPoint
	public void loadCommand(ExtentionPoints ep){
		List<ConsoleNode> consoles=ep.getExtention("console");
		Multimap<String,Class> multimap=HashMultimap.create();
		Errors errors=new Errors();
		
		// With no configured consoles the map stays empty, so no factory is registered.
		if(consoles!=null)
		for(ConsoleNode p:consoles){		
			for(Class c:p.getClasses())
				multimap.put(p.getName(),c);
		}
		
		// Each factory gets Help and Exit before the configured classes, so every named console
		// offers them.
		for(String p:multimap.keySet()){
			CommandFactory f=new CommandFactory();
			f.addCommand(Help.class);
			f.addCommand(Exit.class);
			for(Class c:multimap.get(p))
			f.addCommand(c);
			
			Context.getPrototype().putInstance(CommandFactory.class, p, f);
			
		}
	}
}
