/*
 * Keeps a stack of parameter maps in Context, created on first use; BEGIN pushes, PARAM and PARAMS
 * read the top map, and END pops, so calls must pair.
 */
package mirevel.console.monad;

import java.util.Map;
import java.util.Stack;

import mirevel.context.Context;

public final class Param {
	
	private static final class ParamStack extends Stack<Map<String,String>>{}
	
	static ParamStack stack(){
		ParamStack stack=Context.getInstance(ParamStack.class);
		if(stack==null){
			stack=new ParamStack();
			Context.setInstance(ParamStack.class, stack);
		}
		
		return stack;
	}
	
	/**
	 * 返回所有参数
	 */
	public static Map<String,String> PARAMS() {return stack().peek(); }
	
	/**
	 * 压入参数map
	 */
	public static void BEGIN(Map<String,String> ps){ stack().push(ps);}
	
	/**
	 * 根据参数获取表中的值
	 * @param name
	 */
	public static String PARAM(String name){
		// On an empty stack peek throws EmptyStackException, so BEGIN must come first.
		return PARAMS().get(name);
	}
	
	/**
	 * 弹出当前参数map
	 */
	public static void END(){
		stack().pop();		
	}

}
