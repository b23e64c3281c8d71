/*
 * Answers catalogue queries over a list of DeviceAttr entries, each keyed by a numeric type and
 * subtype and also by a name and subname. Each query that scans the list ignores entries whose
 * company field shares no bit with companyFlag, so both setDeviceTypes and setCompanyFlag must be
 * called before queries give results. Entries with type below 128 feed the sensor queries, and
 * entries with type 128 or above feed the control-device queries. Single lookups return a field of
 * the first matching entry in list order, or a sentinel such as null, -1, 0, 1, false or an empty
 * string when none matches.
 */
package com.melnevik.smart.data;

import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeviceTypes {
	/**
	 * Shared catalogue reference stored by setDeviceTypes; it is null until then, so any scanning
	 * query throws NullPointerException if called first.
	 */
	List<DeviceAttr> device_type_list;
	/**
	 * Bit mask tested against each entry's company field; at its default of 0 no entry passes. For
	 * example, company 6 and flag 2 give 6 & 2 = 2, so the entry is kept, while company 6 and flag
	 * 8 give 0, so it is skipped.
	 */
	private int companyFlag = 0;
	/**
	 * Returns the stored list itself, not filtered by companyFlag.
	 */
	public List<DeviceAttr> getDeviceTypes()
	{
		return device_type_list;
	}
	
	/**
	 * Collects every entry with type below 128 whose company matches, in list order, into a new
	 * list on each call.
	 */
	public List<DeviceAttr> getSensorTypes()
	{
		List<DeviceAttr> tempList=new LinkedList<DeviceAttr>();
		Iterator<DeviceAttr> iterator= device_type_list.iterator();
		while(iterator.hasNext())
		{
			DeviceAttr tempNode=iterator.next();
			if(tempNode.type<128&&((tempNode.company &companyFlag)!=0))
				tempList.add(tempNode);
		}
		return tempList;
	}
	
	/**
	 * Same scan as getSensorTypes but keeps entries with type 128 or above.
	 */
	public List<DeviceAttr> getControlDeviceTypes()
	{
		List<DeviceAttr> tempList=new LinkedList<DeviceAttr>();
		Iterator<DeviceAttr> iterator= device_type_list.iterator();
		while(iterator.hasNext())
		{
			DeviceAttr tempNode=iterator.next();
			if(tempNode.type>=128&&((tempNode.company &companyFlag)!=0))
				tempList.add(tempNode);
		}
		return tempList;
	}
	
	public void setCompanyFlag(int Flag)
	{
		this.companyFlag=Flag;
	}
	
	/**
	 * Keeps the given reference as is, so later changes to that list show up in every query.
	 */
	public void setDeviceTypes(List<DeviceAttr> device_types)
	{
		this.device_type_list=device_types;
	}
	
	/**
	 * Builds the distinct names of matching entries with type 128 or above, in order of first
	 * appearance; entries that share a name but differ in subname give one name.
	 */
	public ArrayList<String> getAllDeviceTypeNames()
	{
		boolean hasItem;
		ArrayList<String> devtypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			hasItem=false;
			// Linear search of the names gathered so far, so n entries cost up to n*n string
			// comparisons.
			Iterator<String> is=devtypes.iterator();
			while(is.hasNext())
			{
				if(is.next().equals(item.name))
				{
					hasItem=true;
					break;
				}
			}
			if(hasItem==false&&item.type>=128&&((item.company &companyFlag)!=0))
				devtypes.add(item.name);
		}
		return devtypes;
	}
	
	/**
	 * Like getAllDeviceTypeNames but leaves out entries of type 254; a name still appears if
	 * another matching entry with a different type carries it.
	 */
	public ArrayList<String> getWirelessDeviceTypeNames()
	{
		boolean hasItem;
		ArrayList<String> devtypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			hasItem=false;
			Iterator<String> is=devtypes.iterator();
			while(is.hasNext())
			{
				if(is.next().equals(item.name))
				{
					hasItem=true;
					break;
				}
			}
			if(hasItem==false&&item.type>=128&&
					((item.company &companyFlag)!=0)
					&&item.type!=254)
				devtypes.add(item.name);
		}
		return devtypes;
	}
	
	/**
	 * Sensor counterpart of getAllDeviceTypeNames, keeping types below 128.
	 */
	public ArrayList<String> getAllSensorTypeNames()
	{
		boolean hasItem;
		ArrayList<String> sensortypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			hasItem=false;
			Iterator<String> is=sensortypes.iterator();
			while(is.hasNext())
			{
				if(is.next().equals(item.name))
				{
					hasItem=true;
					break;
				}
			}
			if(hasItem==false&&item.type<128&&((item.company &companyFlag)!=0))
				sensortypes.add(item.name);
		}
		return sensortypes;
	}
	
	/**
	 * Sensor counterpart of getWirelessDeviceTypeNames: type below 128, excluding type 0x7e.
	 */
	public ArrayList<String> getWirelessSensorTypeNames()
	{
		boolean hasItem;
		ArrayList<String> sensortypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			hasItem=false;
			Iterator<String> is=sensortypes.iterator();
			while(is.hasNext())
			{
				if(is.next().equals(item.name))
				{
					hasItem=true;
					break;
				}
			}
			if(hasItem==false&&item.type<128&&((item.company &companyFlag)!=0)
					&&item.type!=0x7e)
				sensortypes.add(item.name);
		}
		return sensortypes;
	}
	
	/**
	 * Lists the subname of every matching entry with this name, duplicates included, in list
	 * order; an unknown name gives an empty list.
	 */
	public ArrayList<String> getDeviceSensorSubType(String typename)
	{
		ArrayList<String> devsubtypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(typename)&&((item.company &companyFlag)!=0))
			{
				devsubtypes.add(item.subname);
			}
		
		}
		return devsubtypes;
	}
	
	/**
	 * Same as getDeviceSensorSubType but selects entries by numeric type.
	 */
	public ArrayList<String> getDeviceSubTypes(int type)
	{
		ArrayList<String> devsubtypes=new ArrayList<String>();
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&((item.company &companyFlag)!=0))
			{
				devsubtypes.add(item.subname);
			}
		
		}
		return devsubtypes;
	}

	/**
	 * Returns picname of the first entry matching both names, or null when none does.
	 */
	public String getImgName(String typename,String subtypename)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(typename)&&((item.company &companyFlag)!=0)
					&&subtypename.equals(item.subname))
			{
				return item.picname;
			}
		
		}
		return null;
	}
	
	/**
	 * Numeric counterpart of the name-based getImgName, matching type and subtype.
	 */
	public String getImgName(int type,int subtype)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&((item.company &companyFlag)!=0)
					&&subtype==item.subtype)
			{
				return item.picname;
			}
		
		}
		return null;
	}	
	
	/**
	 * True only when the first entry matching type and subtype has hastimeout equal to 1; any
	 * other value, or no match, gives false.
	 */
	public boolean hasTimeOut(int type,int subType)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.subtype==subType&&item.type==type&&((item.company &companyFlag)!=0))
			{
				return item.hastimeout==1;
			}
		
		}
		return false;
	}
	
	/**
	 * Name-based counterpart of hasTimeOut(int, int), with the same false result when nothing
	 * matches.
	 */
	public boolean hasTimeOut(String name,String subname)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(name)&&item.subname.equals(subname)&&((item.company &companyFlag)!=0))
			{
				return item.hastimeout==1;
			}
		
		}
		return false;
	}
	
	/**
	 * First matching entry by name and subname, or null.
	 */
	public DeviceAttr getItemByNameAndSubname(String name,String subname)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(name)&&item.subname.equals(subname)&&((item.company &companyFlag)!=0))
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * When several entries share a name, only the first one's type is returned; -1 means no match.
	 */
	public int getTypeByName(String name)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(name)&&((item.company &companyFlag)!=0))
			{
				return item.type;
			}
		}
		return -1;
	}
	
	/**
	 * Subtype for a name and subname pair, or -1 when no entry matches.
	 */
	public int getSubTypeByName(String name,String subname)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.name.equals(name)&&
					 item.subname.equals(subname)&&((item.company &companyFlag)!=0))
			{
				return item.subtype;
			}
		}
		return -1;
	}
	
	/**
	 * Name of the first entry with this type, or null.
	 */
	public String getNameByType(int type)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&((item.company &companyFlag)!=0))
			{
				return item.name;
			}
		}
		return null;
	}
	
	public String getSubTypeName(int type,int subType)
	{
		// falls back to the last subname of the type when no subtype matches
		String subname=null;
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&((item.company &companyFlag)!=0))
			{
				subname=item.subname;
				// Example: entries of type 5 with subtypes 1, 2 and 3 in that order. subType 2
				// stops at the second entry and returns its subname, subType 9 runs to the end and
				// returns the third's subname, and a type with no entries returns null.
				if(item.subtype == subType)
					break;
			}
		}
		return subname;
	}
	
	/**
	 * Passes the action name to getActionCmd of the first matching entry; every call is logged
	 * under the tag ifttt.
	 */
	public int getActionId(int type,int subtype,String actionName){
		Log.i("ifttt", "getActionId type=:"+type+" subtype:"+subtype +" actionName:"+actionName);
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&item.subtype==subtype&&((item.company &companyFlag)!=0))
			{
				return item.getActionCmd(actionName);
			}
		}
		// No matching entry yields 1, not an error value.
		return 1;
	}
	/**
	 * Finds the position of cmd within actionCmds of the entries matching type and subtype. The
	 * company test sits inside the inner loop, so an entry without matching company bits is walked
	 * but never returns.
	 */
	public int getActionIndex(int type,int subtype,int cmd){
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			// The position counter restarts for each entry.
			int num=0;
			if(item.type==type&&item.subtype==subtype)
			{
				for (int act : item.actionCmds) {
					if(act==cmd&&((item.company &companyFlag)!=0)){
						return num;
					}
					num++;
				}
			}
		}
		// 0 is returned both when cmd sits at position 0 and when nothing matches.
		return 0;
	}
	
	/**
	 * Delegates to getActionName of the first matching entry; no match gives an empty string.
	 */
	public String getActionName(int type,int subtype,int actionID){
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.type==type&&item.subtype==subtype&&((item.company &companyFlag)!=0))
			{
				return item.getActionName(actionID);
			}
		}
		return "";
	}
	
	/**
	 * layoutType of the first matching entry, or 0.
	 */
	public int getLayoutType(int type, int subType)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.subtype==subType&&
					item.type==type&&((item.company &companyFlag)!=0))
				return item.layoutType;
		}
		return 0;
	}
	
	/**
	 * First entry matching type and subtype, or null.
	 */
	public DeviceAttr getItemByType(int type,int subType)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.subtype==subType&&item.type==type&&((item.company &companyFlag)!=0))
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Maps a node count to relay line labels read from the app's string resources.
	 */
	public ArrayList<String> getDevNodes(int node)
	{
		int[] nodelist={R.string.relayline1,R.string.relayline2,R.string.relayline3,R.string.relayline4,R.string.relayline5,R.string.relayline6,R.string.relayline7,R.string.relayline8};
		ArrayList<String> list=new ArrayList<String>();
		
		// Capped at the eight labels. node 3 gives the first three labels, node 10 gives all
		// eight, and 0 or a negative count gives an empty list.
		for(int i=0;i<node&&i<nodelist.length;i++)
		{
			list.add(MyAppContext.getInstance().getString(nodelist[i]));
		}
		return list;
	}
	
	/**
	 * Returns the matching entry's actions array itself, so a caller that changes it also changes
	 * the catalogue entry; returns null when nothing matches.
	 */
	public String[] getCmdTypes(int type, int subType)
	{
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.subtype==subType&&item.type==type&&((item.company &companyFlag)!=0))
			{
				return item.actions;
			}
		}
		return null;
	}

	/**
	 * Node count of the first matching entry, or 0 when none matches.
	 */
	public int getDeviceNodeNumber(int type, int subType) {
		Iterator<DeviceAttr> dt=device_type_list.iterator();
		while(dt.hasNext())
		{
			DeviceAttr item=dt.next();
			if(item.subtype==subType&&item.type==type&&((item.company &companyFlag)!=0))
			{
				return item.node ;
			}
		}
		return 0;
	}
}
