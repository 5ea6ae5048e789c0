/*
 * Keeps one static stack of int path codes, shared by all callers: pushPath either adds on top or
 * resets the stack to a single entry, popPath removes the top only when it matches, and
 * currentPath reads the top.
 */
package com.jalvebex.video.log;

import com.jalvebex.video.utils.KasLog;

import java.util.Stack;

public class LogPath
{
    public LogPath(){
        May_I_Ask = 100;
    }
    public final int May_I_Ask;
    private static Stack<Integer> pathStack = new Stack<Integer>();
    public static void pushPath(int path, boolean append){
    	if(append){
    		pathStack.add(path);
    	}else{
    		pathStack.clear();
    		pathStack.add(path);
    	}
    	KasLog.d("Logpath", "print path:"+pathStack.toString());
    }
    public static void popPath(int path){
    	// A path that isn't on top is left alone; with [3,5], popPath(3) changes nothing.
    	if(pathStack!= null && !pathStack.isEmpty() && path == pathStack.peek()){
    		pathStack.pop();
    	}
    	KasLog.d("Logpath", "print path:"+pathStack.toString());
    }
    public static int currentPath(){
    	// peek() throws on an empty stack
    	Integer clevel = pathStack.isEmpty() ? null : pathStack.peek();
    	if(clevel != null){
    		return clevel.intValue();
    	}
    	// An empty stack yields 0.
    	return 0;
    }
}
