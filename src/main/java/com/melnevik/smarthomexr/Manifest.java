/*
 * Declares one permission name string under a nested permission class.
 */
package com.melnevik.smarthomexr;

public final class Manifest
{
	public static final class permission
	{
		public static final String smarthomexr = "getui.permission.GetuiService.com.tsv.smarthomexr";
	}
}
