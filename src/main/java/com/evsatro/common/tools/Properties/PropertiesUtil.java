package com.evsatro.common.tools.Properties;

import com.evsatro.common.tools.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * set/get properties文件工具
 *
 */

public class PropertiesUtil {

	private PropertiesUtil(){

	}
	
	/**
	 * 通过键获取属性文件对应的值
	 * @param key
	 * @param filePath  文件路径
	 * @return	
	 * @throws IOException 
	 */
	public static String getValByKey(String key, String filePath) throws IOException{
		
		String result = null;
		if( !(Tools.isEmpty(key) || Tools.isEmpty(filePath)) ){
			//获取属性文件对象
			Properties ps = new Properties();
			File file = new File(filePath);
			// The stream opened here is closed after loading; a missing file throws
			// IOException.
			try (FileInputStream in = new FileInputStream(file)) {
				ps.load( in );
			}
			result = ps.getProperty(key);
		}

		return result;
		
	}
	
	/**
	 * 加载类路径下的属性文件并设置键值（只修改内存中的属性，不写回文件）
	 * @param key
	 * @param val
	 * @param filePath
	 * @throws IOException 
	 */
	public static void writerVal(String key, String val, String filePath) throws IOException{
		
		if( !(Tools.isEmpty(key) || Tools.isEmpty(filePath)) ){
			
			Properties ps = new Properties();
			// The path is resolved against the class's package unless it starts with "/".
			ps.load( PropertiesUtil.class.getResourceAsStream(filePath) );
			
			// Only the in-memory copy changes; nothing is written back, so the file stays as it
			// was.
			ps.setProperty(key, val);
		}
		
	}
	
}
