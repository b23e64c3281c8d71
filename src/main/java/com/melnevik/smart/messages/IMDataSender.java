/*
 * Uploads text and files through the native client. Text (type 1) is sent at once, in a single
 * call from processUpload. Each file becomes a FileReadContext staged in waitToAdd for one
 * background thread. On each pass that thread moves staged uploads into onGoingFileList and makes
 * one sendDataToServer call per upload, then sleeps 50 ms plus any back-off; it waits on the
 * thread object when idle. A finish or hard error removes an upload. A network-busy report only
 * adds 2000 ms to the next sleep, and server error 61702 rewinds the upload to the server's offset
 * with a 5000 ms back-off.
 */
package com.melnevik.smart.messages;

import android.util.Log;

import com.melnevik.global.MyAppContext;

import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class IMDataSender implements FileReadContext.IFileUploadListener,clientJNI.IIMDataSendListener {

	private static IMDataSender mInstance = null;
	private List<FileReadContext> onGoingFileList = null;
	/**
	 * Worker started in the constructor; it is also the monitor for its own wait and for the
	 * notify calls.
	 */
	private Thread sendThread = null;
	private IIMMessageSendListener listener = null;
	private boolean isNeedRun = true;
	/**
	 * Extra sleep for the next pass, set by the error callbacks and reset afterwards; a busy
	 * report makes that pass sleep 2050 ms.
	 */
	private int mDelayTime = 0;
	/**
	 * Staging list, so processUpload takes only this lock and not the onGoingFileList lock, which
	 * is held through a whole send pass.
	 */
	private List<FileReadContext> waitToAdd = new ArrayList<FileReadContext>();
	
	public IMDataSender(){
		onGoingFileList = new ArrayList<FileReadContext>();
		clientJNI.addIIMDataSendListener(IMDataSender.this);
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(isNeedRun){
					// Locks are taken in the order waitToAdd, then onGoingFileList.
					synchronized (waitToAdd) {
						if(waitToAdd.size() != 0){
							synchronized (onGoingFileList) {
								onGoingFileList.addAll(waitToAdd);
							}
							waitToAdd.clear();
						}
					}
					if(onGoingFileList.size() > 0){
						Log.i("IMMESSAGE", "onGoingFileList.size()="+onGoingFileList.size());
						synchronized (onGoingFileList) {
							// iterate over a copy: finished or failed uploads remove themselves from the list
							for(FileReadContext context:new ArrayList<FileReadContext>(onGoingFileList)){
								if(context.sendDataToServer() == 0){
									continue;
								}
							}
						}
						try {
							// Sleeping outside the onGoingFileList lock lets clientJNI callbacks
							// remove uploads between passes.
							Thread.sleep(50+mDelayTime);
							mDelayTime = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						try{
							Log.i("IMMESSAGE","NO FILE SEND-->thread wait");
							synchronized (sendThread) {
								// Sleeps until processUpload or stopDataSenderProcess calls
								// notify; staged uploads and the run flag are checked first
								// under this lock, so a notify sent before the wait is not missed.
								boolean hasStaged;
								synchronized (waitToAdd) {
									hasStaged = waitToAdd.size() != 0;
								}
								if(!hasStaged && isNeedRun){
									sendThread.wait();
								}
							}
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}
			}
		});
		sendThread.start();
	}
	
	public static IMDataSender getInstance(){
		if(mInstance == null)
			mInstance = new IMDataSender();
		return mInstance;
	}
	
	public void processUpload(String filePath,int nType,int imType, String fromUid,
			String toUid){
		Log.i("IMMESSAGE","processUpload ");
		// For type 1, filePath carries the text itself, encoded in the platform default charset
		// and sent as one frame with index 1, offset 0 and name "text".
		if(nType == 1){
			byte[] contentBt = filePath.getBytes();
			clientJNI.TSV_C_SendDataToServer(MyAppContext.getInstance().hLoginId, 
					nType, imType, "text", 1, contentBt.length, contentBt.length, 
					fromUid, toUid, contentBt, 0);
		}else{
			// The file is opened here on the caller's thread; only the worker sends from it.
			FileReadContext context = new FileReadContext(filePath,nType,imType,fromUid,toUid);
			context.setFileUploadListener(IMDataSender.this);
			synchronized (waitToAdd) {
				waitToAdd.add(context);
			}
			synchronized(sendThread){
				Log.i("IMMESSAGE","processUpload Notify thread");
				sendThread.notify();
			}
		}
	}
	
	/**
	 * The loop ends at its next isNeedRun check, and the notify wakes it if it is idle.
	 */
	public synchronized void stopDataSenderProcess(){
		isNeedRun = false;
		synchronized(sendThread){
			sendThread.notify();
		}
	}
	
	public void setIMessageSendListener(IIMMessageSendListener _listener){
		this.listener = _listener;
	}
	

	@Override
	public void onFileUploadFinish(FileReadContext context) {
		Log.i("IMMESSAGE", "onFileUpload   Finish !");
		if(listener != null){
			listener.onFileSendFinish(context.nType, context.nMode, context.fromUid, 
					context.toUid, context.fileName);
		}
		synchronized (onGoingFileList) {
			onGoingFileList.remove(context);
		}
		
	}



	@Override
	public void onFileSendException(FileReadContext context) {
		Log.i("IMMESSAGE", "onFileSend   Exception!nErrorCode="+context.nErrorCode);
		if(context.nErrorCode == FileReadContext.EXP_NETWORK_BUSY){
			mDelayTime = 2000;
		}else{
			if(listener != null){
				listener.onExceptionGenerated(context.nType, context.nMode, context.nIndex,
						context.nErrorCode, context.toUid, context.fileName);
			}
			synchronized (onGoingFileList) {
				onGoingFileList.remove(context);
			}
		}
	}



	@Override
	public void onExceptionReceived(int nType, int nMode,int nCurPosition, int nErrorCode,
			String dest, String fileName) {
		Log.i("IMMESSAGE", "onFileSend   Exception!nErrorCode="+nErrorCode+" nCurPosition="+nCurPosition);
		FileReadContext context = null;
		synchronized (onGoingFileList) {
			for(FileReadContext _context:onGoingFileList){
				if(_context.fileName.equals(fileName) && _context.toUid.equals(dest)){
					context = _context;
					break;
				}
			}
			if(context == null){
				;
			}else{
				if(nErrorCode == 61702){
					if(context.GetFilePointer() < nCurPosition){
						return;
					}else{
						context.SetFilePointer(nCurPosition);
						mDelayTime = 5000;
					}
				}else{
					onGoingFileList.remove(context);
				}
			}
		}
		if(listener != null){
			listener.onExceptionGenerated(nType, nMode, nCurPosition, nErrorCode, dest, fileName);
		}
	}

	public interface IIMMessageSendListener{
		public void onFileSendFinish(int nType,int Mode,String fromUid,
				   String toUid,String fileName);
		public void onExceptionGenerated(int nType,int nMode,int nCurPosition,int nErrorCode,
				String dest,String fileName);
	}
	
	
}
