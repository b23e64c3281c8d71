/*
 * Holds the one shared monitor that subclasses lock to serialize their database work.
 */
package com.melnevik.smart.sql;

public class DatabaseSync {
	/**
	 ** 数据库多线程同步锁
	 **/
	static Object	lock	= new Object();
}
