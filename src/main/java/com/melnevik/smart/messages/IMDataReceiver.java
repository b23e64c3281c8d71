/*
 * Receives frames from the native client as a clientJNI data listener and turns them into messages
 * for the registered IIMMessageGenerated listeners. Type 1 frames are decoded as UTF-8 text and
 * passed on at once. Any other type is a file chunk, appended through a FileWriteContext looked up
 * in onGoingFileList by name, sender, receiver, length and mode. A context is created only by a
 * frame at offset 0, and each frame must carry the next index. Once offset plus length reaches the
 * file length, the file is closed, removed from the list and announced as an image (type 2), audio
 * (type 3) or other file.
 */
package com.melnevik.smart.messages;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import weltaRia.pkg.clientJNI;

public class IMDataReceiver implements clientJNI.IIMDataReceiveListener{

	private static IMDataReceiver mInstance = null;
	/**
	 * Replaced in the constructor by a CopyOnWriteArrayList, so listeners can be added or removed
	 * while a callback loop runs over a snapshot.
	 */
	private List<IIMMessageGenerated> mMessageListeners = new ArrayList<IIMMessageGenerated>();
	private List<FileWriteContext> onGoingFileList = null;
	
	/**
	 * Each constructed instance registers itself with clientJNI; getInstance creates one instance
	 * lazily.
	 */
	public IMDataReceiver(){
		clientJNI.addIMDataListener(this);
		mMessageListeners = new CopyOnWriteArrayList<IIMMessageGenerated>();
		onGoingFileList = new ArrayList<FileWriteContext>();
	}
	
	public static IMDataReceiver getInstance(){
		if(mInstance == null)
			mInstance = new IMDataReceiver();
		return mInstance;
	}
	
	/**
	 * Matches on name, sender, receiver, length and mode, but not on type. With bCreate, a new
	 * context is added only when none matches, so a repeated offset-0 frame reuses the existing
	 * one. Returns null when nothing matches and bCreate is false.
	 */
	private FileWriteContext getFileContext(String name,int fileLen,int nType,int nMode,
										    String from,String to,boolean bCreate){
		FileWriteContext retContext = null;
		if(onGoingFileList.size() == 0){
			if(bCreate){
				FileWriteContext context = new FileWriteContext(name, fileLen, nType, nMode, from, to);
				onGoingFileList.add(context);
				retContext = context;
			}
		}else{
			for(FileWriteContext context:onGoingFileList){
				if(context.fileName.equals(name) && context.fromUid.equals(from)
					&& context.toUid.equals(to) && context.nFileLen == fileLen
					&& context.nMode == nMode){
					retContext = context;
					break;
				}
			}
			if(bCreate && retContext==null){
				FileWriteContext context = new FileWriteContext(name, fileLen, nType, nMode, from, to);
				onGoingFileList.add(context);
				retContext = context;
			}
		}
		return retContext;
	}

	@Override
	public void onIMdataReceived(int nType, int nMode, int nIndex, int totalFileLen,
			int nCurPosition, int nDataLen,  String fileName, String source, String dest,
			byte[] data) {
		Log.i("imreceiver","onIMdataReceived,Type:"+nType+"fileName "+fileName+" mode:"+nMode+" postion:"+nCurPosition);
		switch(nType){
			case 1:
			{
				if(mMessageListeners != null && mMessageListeners.size() != 0){
					for(IIMMessageGenerated listener : mMessageListeners){
						try {
							String udata = new String(data,"utf-8");
							listener.onTextGenerated(source,dest,udata);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
				
			default:
			{
				FileWriteContext context = null;
				// Only the frame at offset 0 may open a context; a later frame with no matching
				// context is ignored.
				if(nCurPosition == 0) 
					context = getFileContext(fileName, totalFileLen, nType, nMode, source, dest, true);
				else 
					context = getFileContext(fileName, totalFileLen, nType, nMode, source, dest, false);
				if(context == null)
					return;
				// Frames are not buffered: if the last index is 4, a frame with index 6 is
				// dropped, and the next accepted frame must still be 5.
				if(context.nLastReceivedIndex+1 != nIndex){
					Log.i("imreceiver","-------------Index error----------------"+"nIndex="+nIndex+"lastIndex="+context.nLastReceivedIndex);
					return;
				}
				context.nLastReceivedIndex++;
				// A file that could not be opened is dropped, so no listener is told it arrived.
				if(!context.writeData(data)){
					onGoingFileList.remove(context);
					return;
				}
				Log.i("imreceiver","nCurPosition="+nCurPosition+" nDataLen="+nDataLen+" totalFileLen="+totalFileLen+" totalFileName "+context.totalFileName);
				// Completion is judged from the frame's own offset and length, so the file closes
				// when the last frame lands; its context is then removed from the list.
				if((nCurPosition+nDataLen) == totalFileLen){
					context.flush();
					context.closeFile();
					onGoingFileList.remove(context);
					Log.i("imreceiver","write file finish!");
					if(mMessageListeners != null && mMessageListeners.size() != 0){
						// The kind is taken from the type of the frame that created the context.
						switch(context.nType){
							case 2:
								for(IIMMessageGenerated listener:mMessageListeners){
									listener.onImageGenerated(source,dest,context.fileName);
								}
								break;
							case 3:
								for(IIMMessageGenerated listener:mMessageListeners){
									listener.onAudioFileGenerated(source,dest,context.fileName);
								}
								break;
							default:
								for(IIMMessageGenerated listener:mMessageListeners){
									listener.onOtherFileGenerated(source,dest,context.fileName);
								}
								break;
						}
					}
					
				}
				break;
			}
		}
	}
	
	public interface IIMMessageGenerated{
		public void onTextGenerated(String source,String dest,String text);
		public void onImageGenerated(String source,String dest,String fileName);
		public void onAudioFileGenerated(String source,String dest,String fileName);
		public void onOtherFileGenerated(String source,String dest,String fileName);
	}
	
	public void addIMessageGenerateListener(IIMMessageGenerated _listener){
		synchronized (mMessageListeners) {
			mMessageListeners.add(_listener);
		}
	}
	
	public void removeIMessageGenerateListener(IIMMessageGenerated _listener){
		synchronized (mMessageListeners) {
			mMessageListeners.remove(_listener);
		}
	}
	
	
}
