/*
 * A static flag named LOGENABLED that any code can change; it starts false.
 */
package com.ralvavan.tasks;

public class Debug
{
	public static boolean LOGENABLED = false;
}
