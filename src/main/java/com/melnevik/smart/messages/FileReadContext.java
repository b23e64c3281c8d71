/*
 * Streams one local file to the server in frames of up to 2048 bytes through
 * clientJNI.TSV_C_SendDataToServer, and keeps the byte offset confirmed as sent along with a
 * running frame index. Each sendDataToServer call sends at most one frame. A failed frame is kept
 * in readBuffer and sent again on the next call instead of reading further. SetFilePointer and the
 * send path both lock on the instance, so a seek cannot land between reading a frame and advancing
 * the offset. Finish and errors are reported to the IFileUploadListener, which must be set first
 * for them to be seen.
 */
package com.melnevik.smart.messages;

import android.util.Log;

import com.melnevik.global.MyAppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import weltaRia.pkg.clientJNI;

public class FileReadContext {
	/**
	 * These values are stored in nErrorCode before onFileSendException is called, so the listener
	 * can tell a read failure from three sends in a row failing.
	 */
	static final int EXP_READ_FILE_ERR = -2;
	static final int EXP_NETWORK_BUSY  = -3;
	private RandomAccessFile fileReader = null;
	/**
	 * Taken from File.length(), which gives 0 for a missing file; sendDataToServer treats a length
	 * of 0 as a read error.
	 */
	long nFileLen = 0;
	int nCurPosition = 0;
	int  nType = 0;
	/**
	 * Raised by each read that does not throw, so the first frame after construction carries index
	 * 1.
	 */
	int  nIndex  = 0;
	int  nErrorCode = -1;
	String fileName;
	String totalFileName;
	String fromUid = null;
	String toUid = null;
	int nMode = 0;
	long lastReadTimeMs = 0;
	byte[] readBuffer = new byte[2048];
	
	public FileReadContext(String _totalFileName,int _nType,int _nMode,String _fromUid,String _toUid){
		nIndex = 0;
		nType = _nType;
		nMode = _nMode;
		fromUid = _fromUid;
		toUid = _toUid;
		totalFileName = _totalFileName;
		lastReadTimeMs = System.currentTimeMillis();
		String tmp[] = _totalFileName.split("/");
		fileName = tmp[tmp.length-1];
		File fileInput = new File(totalFileName);
		nFileLen = fileInput.length();
		// If opening fails, the reader stays null and readData returns 0, so a non-empty file is
		// then reported as a read error.
		try {
			fileReader = new RandomAccessFile(_totalFileName,"r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	public int readData(byte[] data){
		int size = 0;
		if(fileReader != null){
			try {
				size = fileReader.read(data);
				nIndex++;
				lastReadTimeMs = System.currentTimeMillis();
				Log.i("IMMESSAGE", "readData,curpos="+nCurPosition);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;
	}
	private IFileUploadListener listener = null;
	private boolean m_bNeedResendLastFrame = false;
	private int m_nLastFrameSendFailCount = 0;
	private int m_nLastReadSize = 0;
	
	//成功返回已发送的数据大小，失败或者不用发送返回0
	public int sendDataToServer(){
		int sendSize = 0;
		if(nFileLen == 0){
			nErrorCode = EXP_READ_FILE_ERR;
			if(listener != null){
				listener.onFileSendException(FileReadContext.this);
			}
		}else if(nCurPosition == nFileLen){
			// nothing left to send
		}else{
			synchronized (FileReadContext.this) {
				if(!m_bNeedResendLastFrame)
					m_nLastReadSize = readData(readBuffer);
				// A read of 0 or -1 (no reader, or end of file) is reported as a read error and
				// returned as sendSize.
				if(m_nLastReadSize > 0){
					int ret = clientJNI.TSV_C_SendDataToServer(
							MyAppContext.getInstance().hLoginId,
							nType, nMode, fileName, nIndex, m_nLastReadSize,
							(int)nFileLen, fromUid,toUid, readBuffer, nCurPosition);
					// Example: a 5000-byte file goes out as 2048, 2048 and 904 bytes; after the
					// third success nCurPosition is 5000 and the finish callback fires.
					if(ret == 1){
						m_nLastFrameSendFailCount = 0;
						m_bNeedResendLastFrame = false;
						nCurPosition += m_nLastReadSize;
						if(nCurPosition == nFileLen){
							if(listener != null){
								listener.onFileUploadFinish(FileReadContext.this);
							}
						}
						sendSize = m_nLastReadSize;
					}else{
						m_bNeedResendLastFrame = true;
						m_nLastFrameSendFailCount++;
						// The resend flag stays set, so after busy is reported the same frame is
						// still retried.
						if(m_nLastFrameSendFailCount == 3){
							//如果连续发送3帧都失败，则认为网络忙，需要暂停再继续
							m_nLastFrameSendFailCount = 0;
							nErrorCode = EXP_NETWORK_BUSY;
							if(listener != null){
								listener.onFileSendException(FileReadContext.this);
							}
						}
						Log.i("IMMESSAGE", "TSV_C_SendDataToServer FAIL ret="+ret+" nCurPosition:"+nCurPosition);
					}
				}else{
					nErrorCode = EXP_READ_FILE_ERR;
					if(listener != null){
						listener.onFileSendException(FileReadContext.this);
					}
					sendSize = m_nLastReadSize;
				}
			}
		}
		return sendSize;
	}
	
	public long GetFilePointer(){
		synchronized (FileReadContext.this) {
			return nCurPosition;
		}
	}
	
	/**
	 * The next frame index becomes pos/2048+1; for example, pos 6144 gives 3 here, then 4 on the
	 * next read. Any pending resend is dropped, and if seek throws, no field changes.
	 */
	public void SetFilePointer(int pos){
		Log.i("IMMESSAGE","--->SetFilePointer:"+pos);
		synchronized (FileReadContext.this) {
			if(fileReader == null) return;
			try {
				fileReader.seek(pos);
				nCurPosition = pos;
				nIndex = pos/2048;
				m_bNeedResendLastFrame = false;
				m_nLastFrameSendFailCount = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void closeFile(){
		if(fileReader == null) return;
		try {
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setFileUploadListener(IFileUploadListener _listener){
		this.listener = _listener;
	}
	
	
	/**
	 * Both callbacks run on the thread calling sendDataToServer, inside the instance lock except
	 * for the empty-file report.
	 */
	public interface IFileUploadListener{
		public void onFileUploadFinish(FileReadContext context);
		public void onFileSendException(FileReadContext context);
	}
}
