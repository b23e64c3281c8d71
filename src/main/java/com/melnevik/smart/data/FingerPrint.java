/*
 * Fingerprint record of index, name and type; the second constructor leaves type at 0.
 */
package com.melnevik.smart.data;

public class FingerPrint {
	public int index;
	public String name;
	public int type;
	
	public FingerPrint()
	{
	}
	
	public FingerPrint(int _index,String _name)
	{
		this.index = _index;
		this.name = _name;
	}
}
