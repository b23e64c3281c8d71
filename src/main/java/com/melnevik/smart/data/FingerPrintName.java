/*
 * Index and name pair, set through the constructor or directly through the public fields.
 */
package com.melnevik.smart.data;

public class FingerPrintName {
	public int index;
	public String name;
	
	public FingerPrintName()
	{
	}
	
	public FingerPrintName(int _index,String _name)
	{
		this.index = _index;
		this.name = _name;
	}
}
