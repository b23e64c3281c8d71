/*
 * Plain record pairing an index with a person's name.
 */
package com.melnevik.smart.data;

public class FingerPrintLockPerson {
	public int index;
	public String name;
}
