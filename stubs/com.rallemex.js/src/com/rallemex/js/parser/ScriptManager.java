// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.parser;

import com.rallemex.js.model.JSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Knows the standard global objects of a source level.
 */
public class ScriptManager
{
	/**
	 * The standard globals of JavaScript 1.6, each with its members after a colon.
	 */
	private static final String[] STANDARD = {"Object:prototype", "Function:prototype", "Array:prototype",
		"String:fromCharCode,prototype", "Boolean:prototype", "Date:UTC,parse,prototype", "RegExp:prototype",
		"Number:MAX_VALUE,MIN_VALUE,NEGATIVE_INFINITY,NaN,POSITIVE_INFINITY,prototype",
		"Math:E,LN10,LN2,LOG10E,LOG2E,PI,SQRT1_2,SQRT2,abs,acos,asin,atan,atan2,ceil,cos,exp,floor,log,max,min,pow,random,round,sin,sqrt,tan",
		"Error:prototype", "EvalError", "RangeError", "ReferenceError", "SyntaxError", "TypeError", "URIError",
		"parseInt", "parseFloat", "isNaN", "isFinite", "eval", "escape", "unescape", "encodeURI",
		"encodeURIComponent", "decodeURI", "decodeURIComponent", "NaN", "Infinity", "undefined"};

	private static Map managers = new HashMap();

	private JSObject fGlobal = new JSObject("global");

	public static synchronized ScriptManager getManager(int sourceLevel)
	{
		Integer key = new Integer(sourceLevel);
		ScriptManager manager = (ScriptManager)managers.get(key);
		if (manager == null)
			managers.put(key, manager = new ScriptManager());
		return manager;
	}

	private ScriptManager()
	{
		for (int i = 0; i < STANDARD.length; i++)
		{
			StringTokenizer tokenizer = new StringTokenizer(STANDARD[i], ":,");
			JSObject object = new JSObject(tokenizer.nextToken());
			while (tokenizer.hasMoreTokens())
				object.put(new JSObject(tokenizer.nextToken()));
			fGlobal.put(object);
		}
	}

	public JSObject getGlobal()
	{
		return fGlobal;
	}
}
