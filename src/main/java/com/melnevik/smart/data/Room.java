/*
 * Serializable room record with index, offset, name, device count, type and end fields, plus its
 * own list of peripherals.
 */
package com.melnevik.smart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable {
	private static final long serialVersionUID = -7429858066056174392L;
	public int index;
	public int offset;
	public String name;
	public int sumDevice;
	public List<Peripheral> deviceList = new ArrayList<Peripheral>();
	public int type;
	public int end;
}
