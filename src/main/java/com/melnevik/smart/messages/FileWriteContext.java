/*
 * Writes one incoming file, named by the sender, under Constant.IM_RECV_FILE_PATH through a
 * buffered stream opened in the constructor. The owner appends frames in order with writeData and
 * must call flush and closeFile at the end so the buffered bytes reach the disk.
 */
package com.melnevik.smart.messages;

import android.util.Log;

import com.melnevik.config.Constant;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriteContext {
	int nCurPosition;
	private DataOutputStream fileWriter = null;
	int nFileLen;
	int nType;
	int nMode;
	String fileName;
	String totalFileName;
	String fromUid;
	String toUid;
	/**
	 * Index of the last accepted frame, advanced by the owner; because it starts at 0, the first
	 * frame must carry index 1.
	 */
	int  nLastReceivedIndex = 0;
	long lastWriteTimeMs = 0;
	
	

	public FileWriteContext(String fileName,int nFileLen,int nType,int nMode,String from,String to){
		this.fileName = fileName;
		this.nFileLen = nFileLen;
		this.nType = nType;
		this.nMode = nMode;
		this.fromUid = from;
		this.toUid = to;
		totalFileName = Constant.IM_RECV_FILE_PATH+fileName;
		lastWriteTimeMs = System.currentTimeMillis();
		try {
			// Rejects names with a path part, "." or "..", so the write stays inside the receive
			// folder; the writer then stays null and writeData reports failure.
			if(!isPlainFileName(fileName))
				throw new IOException("invalid file name: "+fileName);
			// FileOutputStream truncates any existing file of the same name.
			fileWriter = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(totalFileName)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * File.getName() keeps only the last path segment, so "a.jpg" passes, while "x/a.jpg" yields
	 * "a.jpg" and fails.
	 */
	private static boolean isPlainFileName(String name){
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.equals(new File(name).getName());
	}
	
	public boolean writeData(byte[] data){
		if(fileWriter != null){
			try {
				fileWriter.write(data);
				Log.i("IMMESSAGE","fileWriter.write size="+data.length);
				lastWriteTimeMs = System.currentTimeMillis();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Returns false when no writer exists, so callers can tell dropped data from
		// written data.
		return fileWriter != null;
	}
	
	public void flush(){
		if(fileWriter == null)
			return;
		try {
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void closeFile(){
		if(fileWriter == null)
			return;
		try {
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
