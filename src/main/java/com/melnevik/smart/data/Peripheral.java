/*
 * Serializable peripheral record filled by a single constructor call. Its package-private fields
 * are read through getters, and only ID and attr have setters.
 */
package com.melnevik.smart.data;

import java.io.Serializable;

public class Peripheral implements Serializable {
	private static final long serialVersionUID = -3967177027365826392L;

	int ID=0;
	int productId;
	String name;
	int roomId;
	String priv;
	int attr,interface_type,interface_baud,onTime,offTime;
	
	public Peripheral(int _id, String _name, int _product, int _room, int _attr, int _interfacetype, 
			int _interfacebaud, int _onTime, int _offTime, String _priv)
	{
		this.ID = _id;
		this.name = _name;
		this.productId = _product;
		this.roomId = _room;
		this.attr = _attr;
		this.interface_type = _interfacetype;
		this.interface_baud = _interfacebaud;
		this.onTime = _onTime;
		this.offTime = _offTime;
		this.priv = _priv;
	}
	
	public int getID() {
		return ID;
	}	
	
	public void setID(int id) {
		ID = id;
	}
	
	/**
	 * Parses a decimal string, so "12" gives 12; non-numeric or null text throws
	 * NumberFormatException.
	 */
	public void setID(String strID)
	{
		ID = Integer.parseInt(strID);
	}
	
	public int getAttr() {
		return attr;
	}
	
	/**
	 * Takes a short, so only values from -32768 to 32767 can be set, although the field itself is
	 * an int.
	 */
	public void setAttr(short _attr) {
		attr = _attr;
	}
	
	public String getName() {
		return name;
	}
	
	public int getRoomId()
	{
		return roomId;
	}
	
	public int getInterfaceType()
	{
		return interface_type;
	}
	
	public int getInterfaceBaud()
	{
		return interface_baud;
	}
	
	public int getOnTime()
	{
		return onTime;
	}
	
	public int getOffTime()
	{
		return offTime;
	}
	
	public String getPriv()
	{
		return priv;
	}
	
	public int getProductId()
	{
		return productId;
	}
	
	@Override
	public String toString() {
		String prop = "";
		prop =prop + ID;
		prop =prop + "," + attr;
		prop = prop + "," + priv;
		return prop;
	}
}
