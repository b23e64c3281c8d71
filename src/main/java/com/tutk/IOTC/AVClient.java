/*
 * Runs one client session with a camera over the IOTC and AV native APIs: it plays the camera's
 * video and audio, can record the stream, and can send talk-back audio. restart() runs the whole
 * session on the calling thread. It takes a session ID, connects by UID, logs in with
 * avClientStart and sends the start commands. It then starts a VideoThread and an AudioThread and
 * blocks until both end, after which it sends stop commands and closes the AV channel and the
 * session. Both threads loop while mIsRun is true, and recorder calls from either thread are
 * serialized on the static lock, which also guards library setup.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.melnevik.Media.TsvMediaRecorder;
import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.OpenGL.GLFrameSurface;
import com.melnevik.nativemethod.FFmpegEnum;
import com.melnevik.nativemethod.FFmpegNative;
import com.melnevik.nativemethod.YUVInfo;
import com.melnevik.smart.utils.G711;
import com.melnevik.smart.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import struct.JavaStruct;
import struct.StructException;
import struct.StructPacker;
import struct.StructUnpacker;

public class AVClient  {
	//ret¡¯s definition:
	public static final int ERR_NO_ERR = 0;
	
	/**
	 * Result codes that restart() passes to IOnStatusChangedListener.onResult.
	 */
	public static final int ERR_PASS_ERR = 1;
	public static final int ERR_TIMEOUT = 2;
	public static final int ERR_NO_PERMISSION = 3;
	public static final int ERR_OTHER_ERR = 4;
	
	//STATUS¡¯S DEFINITION
	public static final int STS_IDLE = 1;
	/**
	 * Connection states stored in mStatus by restart() and returned by getConnectStatus().
	 */
	public static final int STS_CONNECT_FAIL = 2;
	public static final int STS_CONNECT_OK = 3;
	
	/**
	 * Stream types set by restart() or changeStreamType(); startIpcamVideo() turns each into two
	 * payload bytes, and any other value is sent the same way as VIDEO_TYPE_720P_8FPS.
	 */
	public static final int VIDEO_TYPE_720P_8FPS = 1;
	public static final int VIDEO_TYPE_480P_15FPS = 2;
	public static final int VIDEO_TYPE_480P_8FPS = 3;
	
	
    /**
     * Shared by all instances: bInitialed records whether native setup succeeded, and lock guards
     * it as well as every recorder call.
     */
    static boolean bInitialed = false;
	static Object lock=new Object();
	IOnStatusChangedListener listener;
	/**
	 * onResult is called at most once per restart() with an ERR_ code; onStreamFinished is called
	 * after the streaming threads end and before the AV channel and session are closed.
	 */
	public interface IOnStatusChangedListener{
		void onResult(int result);
		void onException();
		void onStreamFinished();
	}
	
	
	/**
	 * A second call is harmless because of the flag. If IOTC_Initialize2 fails, bInitialed stays
	 * false, so the next call tries again; otherwise avInitialize reserves 6 AV channels.
	 */
	public static void initial(){
		synchronized(lock){
	    	if(bInitialed==false){
	    		int ret = IOTCAPIs.IOTC_Initialize2(0);
	    		System.out.printf("IOTC_Initialize() ret = %d\n", ret);
	    		if(ret != IOTCAPIs.IOTC_ER_NoERROR)
	    		{
	    			System.out.printf("IOTCAPIs_Device exit...!!\n");
	    			return;
	    		}
	    		
	    		// alloc 6 channels for AV client
	    		System.out.printf("avInitialize\n");
	    		AVAPIs.avInitialize(6);
	    		bInitialed=true;
	    	}
		}
	}
	/**
	 * Tears down AV before IOTC, the reverse of the order in initial(), and does nothing if setup
	 * never succeeded.
	 */
	public static void deInitial(){
		synchronized(lock){
			if(bInitialed==true){
				AVAPIs.avDeInitialize();
				IOTCAPIs.IOTC_DeInitialize();
				bInitialed=false;
			}
		}
	}
	/**
	 * Both are set by restart(), and every start/stop command method sends on mAvIndex, so those
	 * methods only work after restart() has connected.
	 */
	int mSid;
	int mAvIndex;
    GLFrameSurface mGLSurface;
    GLFrameRenderer mGLFRenderer;
    /**
     * Native handles for the H.264 decoder and its context, created inside VideoThread.run().
     */
    int mdecodeHandler,mcontextHandler;
    FFmpegNative mffmpeg;
    /**
     * Loop condition for both streaming threads; stop() clears it to end a session.
     */
    boolean mIsRun=false;
    private String mUserName = "admin";
    private String mUserPass = "888888";
    private int mStreamType = VIDEO_TYPE_720P_8FPS;
    private boolean mIsRecording = false;
    TsvMediaRecorder mMediaRecorder=null;
    
	private AudioTrack mAudioTrack;
	private int mPrimePlaySize;
	
    private int mStatus = AVClient.ERR_OTHER_ERR;
	public void setUserAccount(String userName, String userPass){
		mUserName = userName;
		mUserPass = userPass;
	}


    public void InitiaSurfaceView(GLFrameSurface surface, GLFrameRenderer render){
        mGLSurface = surface;
        mGLFRenderer = render;
    }
    
    public void startRecording(String path){
    	synchronized(lock){
    		if(mMediaRecorder != null){
    			mMediaRecorder.stop();
    			mMediaRecorder = null;
    		}
    		mMediaRecorder = new TsvMediaRecorder(path);
    		mIsRecording = true;
    	}
    }
    
    public String getRecordingPath(){
    	return mMediaRecorder != null ? mMediaRecorder.getRecordingPath() : null;
    }
    
    YUVInfo mLastFrame = null;
    /**
     * Called by VideoThread for each displayed frame. The video track is prepared only on a key
     * frame while the recorder is idle or has only audio prepared. Each frame is passed to
     * writeVideoStream whether or not that preparation happened.
     */
    public void doVideoRecording(byte[] buf, int bufSize, int width, int height,int frameRate, boolean isKey){
    	synchronized(lock){
    		if(mIsRecording && mMediaRecorder != null){
    			if((mMediaRecorder.getRecordStatus() == TsvMediaRecorder.STATUS_IDLE || mMediaRecorder.getRecordStatus() == TsvMediaRecorder.STATUS_AREADY)
    				&& isKey){
    				mMediaRecorder.prepareVideo(width, height, 8);
    			}
    			mMediaRecorder.writeVideoStream(buf, bufSize);
    		}
    	}
    }
    
    /**
     * Called by AudioThread with the raw received bytes. The audio track is prepared on the first
     * packet while the recorder is idle or has only video prepared.
     */
    public void doAudioRecording(byte[] buf, int bufSize, int channel, long sampleRate, int bitsPerSample){
    	synchronized(lock){
    		if(mIsRecording && mMediaRecorder != null){
    			if(mMediaRecorder.getRecordStatus() == TsvMediaRecorder.STATUS_IDLE || mMediaRecorder.getRecordStatus() == TsvMediaRecorder.STATUS_VREADY){
    				mMediaRecorder.prepareAudio(channel, sampleRate, bitsPerSample,6);
    			}
    			mMediaRecorder.writeAudioStream(buf, bufSize);
    		}
    	}
    }
    
    /**
     * With no recorder this only clears the flag, so calling it when nothing is recording has no
     * other effect.
     */
    public void stopRecording(){
    	synchronized(lock){
    		if(mMediaRecorder != null){
    			mMediaRecorder.stop();
    			mMediaRecorder = null;
    		}
    		mIsRecording = false;
    	}
    }
    
    public boolean isRecording(){
    	return mIsRecording ;
    }
    
    /**
     * Sends two commands: 255 with 2 zero bytes, then 511 with an 8-byte payload. It returns true
     * only if both sends succeed, and only in that case is mIsStopVideo cleared.
     */
    public boolean startIpcamVideo(){
    	boolean bOk = false;
        int ret = AVAPIs.avSendIOCtrl(mAvIndex,255,new byte[2],2);
        if(ret < 0){
        	System.out.printf("start_ipcam_stream failed[%d]\n", ret);
        }
        else{
        	byte[] dataload = new byte[8];
        	// Byte 4 is 0 for the 720P type and 1 for the 480P types, and byte 5 is 8 or 15. For
        	// example VIDEO_TYPE_480P_15FPS (2) gives bytes 4 and 5 as 1 and 15; the other bytes
        	// stay zero.
        	switch(mStreamType){
        		case VIDEO_TYPE_720P_8FPS:
        			dataload[4]=0;
        			dataload[5]=8;
        			break;
        		case VIDEO_TYPE_480P_15FPS:
        			dataload[4]=1;
        			dataload[5]=15;
        			break;
        		case VIDEO_TYPE_480P_8FPS:
        			dataload[4]=1;
        			dataload[5]=8;
        			break;
        		default:
        			dataload[4]=0;
        			dataload[5]=8;
        			break;
        	}
            ret = AVAPIs.avSendIOCtrl(mAvIndex,511,dataload,dataload.length);// hard code
            if(ret < 0){
            	System.out.printf("start_ipcam_stream failed[%d]\n", ret);
            }
            else{
                mIsStopVideo = false;
                bOk = true;
            }
        }
        return bOk;
    }
    
    /**
     * Sends command 768 with 8 zero bytes; on success it clears mIsStopAudio, so AudioThread plays
     * and records packets again.
     */
    public boolean startIpcamAudio(){
    	boolean bOk = false;
        int ret = AVAPIs.avSendIOCtrl(mAvIndex, 768, new byte[8], 8);

        if(ret < 0){
            System.out.printf("start_ipcam_stream failed[%d]\n", ret);
        }
        else{
            mIsStopAudio = false;
            bOk = true;
        }
        return bOk;
    }
    
    /**
     * Sends command 769. Once mIsStopAudio is set, AudioThread still reads packets but discards
     * them without playing or recording.
     */
    public boolean stopIpcamAudio(){
    	boolean bOk = false;
        byte[] dataload = new byte[2];

        int ret = AVAPIs.avSendIOCtrl(mAvIndex, 769, dataload, dataload.length);
        if(ret < 0){
            System.out.printf("start_ipcam_stream failed[%d]\n", ret);
        }
        else{
            mIsStopAudio = true;
            bOk = true;
        }
        return bOk;
    }
    
    /**
     * Sends command 767. Once mIsStopVideo is set, VideoThread keeps decoding but stops rendering
     * and recording frames.
     */
    public boolean stopIpcamVideo(){
    	boolean bOk = false;
        byte[] dataload = new byte[2];
        int ret = AVAPIs.avSendIOCtrl(mAvIndex, 767, dataload, dataload.length);
        if(ret < 0){
            System.out.printf("stopIpcamVideo failed[%d]\n", ret);
        }
        else{
            mIsStopVideo = true;
            bOk = true;
        }
        return bOk;
    }
    
    public void setOnStatusChangeListener(IOnStatusChangedListener l){
    	listener = l;
    }
    
    /**
     * Converts the most recently displayed frame; mLastFrame stays null until the first frame is
     * decoded.
     */
    public Bitmap screenShoot(){
    	return Utils.rawByteArray2RGBABitmap2(mLastFrame);
    }
    
    /**
     * Only signals the threads to finish; restart() then joins them and does the teardown.
     */
    public void stop(){
    	mIsRun=false;
    }

	private boolean mIsStopAudio;
    public boolean isStopAudio(){
    	return mIsStopAudio;
    }

    private boolean mIsStopVideo;
    public boolean isStopVideo(){
    	return mIsStopVideo;
    }

	/**
	 * Builds a streaming track at 8000 Hz, mono, 16-bit PCM, the format AudioThread writes after
	 * G.711 decoding. The track is created with the minimum buffer size, while mPrimePlaySize
	 * holds twice that value.
	 */
	private void createAudioTrack() throws Exception{
		// 获得构建对象的最小buffer大小 
		int iMinBufSize = AudioTrack.getMinBufferSize(8000, 
		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
		AudioFormat.ENCODING_PCM_16BIT);
		// 流模式
		mPrimePlaySize = iMinBufSize*2;
		Log.d("", "mPrimePlaySize = " + mPrimePlaySize);
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
		8000, 
		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
		AudioFormat.ENCODING_PCM_16BIT, 
		iMinBufSize, 
		AudioTrack.MODE_STREAM);
	}
	
	
    public int getConnectStatus(){
    	return mStatus;
    }
    
	/**
	 * Blocks the caller for the whole session, so calling it on the UI thread would freeze the UI.
	 * Each failure before streaming sets STS_CONNECT_FAIL and returns; a failure to get a session
	 * ID is the only one that does not notify the listener. If the video start command fails, no
	 * threads start and teardown follows immediately.
	 */
	public void restart(final String mUID, int streamType, boolean openAudio){
		mStreamType = streamType;
		initial();
		int ret;
		int[] srvType = new int[1];

        // step 2: alloc a free session ID for client 
        System.out.printf("IOTC_Get_SessionID\n");
        mSid = IOTCAPIs.IOTC_Get_SessionID();
        if(mSid < 0)
        {
     	   mStatus =AVClient.STS_CONNECT_FAIL;
     	   System.out.printf("IOTC_Get_SessionID error code [%d]\n", mSid);
           return;
        }
    
        // step 3: using the Session ID to connect to device
        System.out.printf("IOTC_Connect_ByUID_Parallel\n");
        ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mUID, mSid);
        System.out.printf("Step 2: call IOTC_Connect_ByUID_Parallel(%s).......\n", mUID);
        if(ret < 0)
        {
            if(listener!=null){
            	listener.onResult(AVClient.ERR_OTHER_ERR);
        	}
        	mStatus =AVClient.STS_CONNECT_FAIL;
        	System.out.printf("IOTC_Connect_ByUID_Parallel fail, exit...ret="+ret+"\n");
            return;
        }
        
        // step 4: call avClientStart to connect to device
        
        
        mAvIndex = AVAPIs.avClientStart(mSid, mUserName, mUserPass, 20000, srvType, 0);
        
       
        System.out.printf("Step 2: call avClientStart(%d).......\n", mAvIndex);
        // A negative index is an error code: the wrong-account code maps to ERR_PASS_ERR and every
        // other error to ERR_OTHER_ERR.
        if(mAvIndex < 0)
        {
        	System.out.printf("avClientStart failed[%d]\n", mAvIndex);
        	if(listener!=null){
        		// -20009: wrong account or password
        		if(mAvIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD){
        			listener.onResult(AVClient.ERR_PASS_ERR);
				}else{
					listener.onResult(AVClient.ERR_OTHER_ERR);
				}
        	}
        	mStatus =AVClient.STS_CONNECT_FAIL;
        	System.out.printf("avClientStart fail exit...\n");
        	return;
        }
        if(listener!=null){
        	listener.onResult(AVClient.ERR_NO_ERR);
		}
        mStatus = AVClient.STS_CONNECT_OK;
        
        // Must be set before the threads start, because each loop exits as soon as it reads false.
        mIsRun =true;
        
        //start ipcam
        if(startIpcamVideo()){
            if(openAudio){
            	startIpcamAudio();
            }
            
        	Thread video = new Thread(new VideoThread(mAvIndex, this), "Video Thread");
    		Thread audio = new Thread(new AudioThread(mAvIndex, this), "Audio Thread");
    		video.start();
    		audio.start();
    		try{
    			// Video is joined first, then audio, so teardown waits for both threads. An
    			// interrupt during either join returns at once, skipping the stop commands and the
    			// channel and session close below.
    			video.join();
    		}catch(InterruptedException e){
    			System.out.println(e.getMessage());
    			System.out.printf("join exception exit...\n");
    			return;
    		}
    		try{
    			audio.join();
    		}catch(InterruptedException e){
    			System.out.println(e.getMessage());
    			System.out.printf("join exception exit...\n");
    			return;
    		}
        }

        // Stop commands go out only for streams the caller has not already stopped.
        if(!mIsStopVideo){
        	stopIpcamVideo();
        }
        if(!mIsStopAudio){
        	stopIpcamAudio();
        }
        if(listener!=null){
        	listener.onStreamFinished();
        }
        
		// The AV channel is closed before the session it runs on.
		AVAPIs.avClientStop(mAvIndex);
		System.out.printf("avClientStop OK\n");

		IOTCAPIs.IOTC_Session_Close(mSid);
		System.out.printf("IOTC_Session_Close OK\n");
 
        System.out.printf("normal exit...\n");
        
	}
	
	public static interface IOnUidOnlineDetectResult{
		void onUidOnlineResult(String uid, boolean isOnline);
	}
	/**
	 * Runs the probe on a new thread, so the listener is called on that thread, not on the
	 * caller's.
	 */
	public static void isUidOnline(String uid, IOnUidOnlineDetectResult listener){
		new Thread(new CheckUidRunnable(uid, listener)).start();
	}
	static class CheckUidRunnable implements Runnable{
		
		private String mUid=null;
		private IOnUidOnlineDetectResult mUidOnlineListener=null;
		
		public CheckUidRunnable(String uid, IOnUidOnlineDetectResult listener){
			mUid = uid;
			mUidOnlineListener = listener;
		}
		
		@Override
		public void run() {
			int sid = IOTCAPIs.IOTC_Get_SessionID();
			// A session-ID failure is also reported as offline, so the listener cannot tell it
			// apart from an unreachable device.
			if(sid<0){
				System.out.printf("IOTC_Get_SessionID error code [%d]\n", sid);
				if(mUidOnlineListener!=null)mUidOnlineListener.onUidOnlineResult(mUid, false);
				return ;
			}
			System.out.printf("IOTC_Connect_ByUID_Parallel\n");
	        int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mUid, sid);
	        if(ret>=0){
	        	if(mUidOnlineListener!=null){
						mUidOnlineListener.onUidOnlineResult(mUid, true);
				}
	        }else{
				if(mUidOnlineListener!=null){
					mUidOnlineListener.onUidOnlineResult(mUid, false);
				}
	        }
			// Only reached once a session ID was obtained, so every session this probe allocates
			// is closed.
			IOTCAPIs.IOTC_Session_Close(sid);
		}
	}
		
	/**
	 * Returns false without doing anything when the type is unchanged or the stop command fails.
	 * If the restart command fails, video stays stopped and the new type is kept.
	 */
	public boolean changeStreamType(int streamType){
		boolean bOk = false;
		if(mStreamType != streamType){
			if(stopIpcamVideo()){
				mStreamType = streamType;
				bOk = startIpcamVideo();
			}
		}
		return bOk;
	}
	
	
	/**
	 * Byte count of each G.711 packet, both received and sent. Each byte decodes to one 16-bit
	 * sample, so 160 bytes become the 320 PCM bytes held in pcmBuffer.
	 */
	final int AUDIO_BUF_SIZE = 160;
	final int FRAME_INFO_SIZE = 16;
	
	public class AudioThread implements Runnable {
		
		private int avIndex;
		private AVClient mClient ;
		
		public AudioThread(int avIndex, AVClient client){
			this.avIndex = avIndex;
			mClient = client;
		}
		
		/**
		 * Creates and starts the audio track, then reads packets until stop() or a session error,
		 * and finally stops and releases the track.
		 */
		public void run(){
			System.out.printf("[%s] Start\n",Thread.currentThread().getName());
			
			int ret= 0;
			
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];

			byte[] pcmBuffer = new byte[AUDIO_BUF_SIZE*2];
			
			try{
				createAudioTrack();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			mAudioTrack.play();
			while(mIsRun == true)
			{
				ret = AVAPIs.avCheckAudioBuf(avIndex);
				
				if (ret < 0) 
				{
					System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
					break;
				}
				// Waits while fewer than 3 frames are queued, so a small backlog builds before
				// each read.
				if(ret < 3)
				{
					try {
						// An interrupt skips the continue and reaches the break below, which ends
						// the thread.
						Thread.sleep(120);
						continue;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
					}
					break;
				}
				
				int[] frameNumber = new int[1];
				
				ret = AVAPIs.avRecvAudioData(avIndex, audioBuffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
				if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE)
				{ 
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
					break;
				}
				else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) //TIME OUT
				{
					System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
					break;
				}
				else if (ret == AVAPIs.AV_ER_INVALID_SID) 
				{
					System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
					break;
				}
		
				// Lost frames, and packets that arrive while audio is stopped, are read but
				// dropped, which keeps the device buffer drained.
				if( ret != AVAPIs.AV_ER_LOSED_THIS_FRAME && !mIsStopAudio)
				{
					G711.decode(audioBuffer, 0, audioBuffer.length, pcmBuffer);
					
					mAudioTrack.write(pcmBuffer, 0, pcmBuffer.length);
					// The undecoded G.711 bytes are recorded, described as 1 channel, 8000 Hz, 16
					// bits.
					mClient.doAudioRecording(audioBuffer, audioBuffer.length, 1, 8000, 16);
				}
			}
			
			mAudioTrack.stop();
			mAudioTrack.release();
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}
	}
	
	public class VideoThread implements Runnable {
		/**
		 * 200*10000 = 2,000,000 bytes, allocated once per thread and reused for every frame.
		 */
		static final int VIDEO_BUF_SIZE = 200*10000;
		static final int FRAME_INFO_SIZE = 16;
		
		private int avIndex;
		private AVClient mClient ;

		public VideoThread(int avIndex, AVClient client){
			this.avIndex = avIndex;
			mClient = client;
		}
		
		public void run(){
			System.out.printf("[%s] Start\n", Thread.currentThread().getName());
			
			int ret;
			
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE]; 
			
			int[] outBufSize 		= new int[1];
			int[] outFrameSize 		= new int[1];
			int[] outFrmInfoBufSize = new int[1];
			int nLastDecodeIndex=0;
			
			// The decoder handles live on the enclosing AVClient and are recreated each time a
			// VideoThread runs.
			mffmpeg = new FFmpegNative();
			
			mdecodeHandler= mffmpeg.avcodec_find_decoder(FFmpegEnum.AV_CODEC_ID_H264);
			
			mcontextHandler = mffmpeg.avcodec_alloc_context(mdecodeHandler);
			YUVInfo yuv=null;
			// If the codec cannot open, this thread returns at once, while restart() keeps waiting
			// on the audio thread until stop() or a session error.
			if(mffmpeg.avcodec_open(mcontextHandler, mdecodeHandler)<0)
			{
				Log.i("avapi", "avcodec_open fail");
				return;
			}
			int frameHandler=mffmpeg.avcodec_alloc_frame();

			while (mIsRun == true) 
			{

				int[] frameNumber = new int[1];
				
				// receive the video frame data audio frame data or I/O control data from server to client
				ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, VIDEO_BUF_SIZE, outBufSize, outFrameSize,	frameInfo, FRAME_INFO_SIZE, outFrmInfoBufSize, frameNumber);
				
				if (ret == AVAPIs.AV_ER_DATA_NOREADY) // Same data are in the AV client buffer
				{
					try {
						// An interrupt during this wait reaches the break and ends the thread, the
						// same pattern as the audio loop.
						Thread.sleep(30);
						continue;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
					}
					break;
				}
				else if(ret == AVAPIs.AV_ER_LOSED_THIS_FRAME)
				{
					System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
					continue;
				}
				else if(ret == AVAPIs.AV_ER_INCOMPLETE_FRAME)
				{
					System.out.printf("[%s] Incomplete video frame number[%d] outFrameSize[%d] outBufSize[%d]\n", Thread.currentThread().getName(), frameNumber[0], outFrameSize[0], outBufSize[0]);
					continue;
				}
				else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE){ 
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
					break;
				}else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT){ //TIME OUT
					System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
					break;
				}else if (ret == AVAPIs.AV_ER_INVALID_SID){ 
					System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
					break;
				}
				
				// The 16-byte frame info is unpacked big-endian and then passed through
				// reverseEndian() before its flags are read. If parsing fails, decoding still goes
				// ahead with whatever fields the frame holds.
				AVFrameInfo_TSV frame = new AVFrameInfo_TSV();
				StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(	frameInfo), ByteOrder.BIG_ENDIAN);
				try {
					up.readObject(frame);
					frame.reverseEndian();
				} catch (StructException e) {
					e.printStackTrace();
				}

				// skip frames until the sequence continues or a key frame arrives
				if(nLastDecodeIndex + 1 == frameNumber[0] || frame.flags == 1)
				{
					// decode one video frame into fVideoData
				 yuv=(YUVInfo)mffmpeg.avcodec_decode_video2(mcontextHandler, frameHandler, videoBuffer, outBufSize[0]);

				 // Frames are decoded even while video is stopped; only display, mLastFrame and
				 // recording are suppressed.
				 if(yuv!=null && !mIsStopVideo){
					mLastFrame = yuv;
					// Passes the frame's dimensions before its Y, U and V planes for every frame.
					mGLFRenderer.update(yuv.width,yuv.height);
					mGLFRenderer.update(yuv.ydata, yuv.udata,yuv.vdata);

					// Records the compressed bytes, not the decoded YUV, and treats flags == 1 as
					// marking a key frame.
					mClient.doVideoRecording(videoBuffer, outBufSize[0], yuv.width, yuv.height, 8, frame.flags == 1);
				 }
				
				 // Only accepted frames move the index forward. For example, after 41 is decoded
				 // and 42 is lost, 43 and every later frame are skipped until one with flags 1
				 // arrives; the index starts at 0, so frame 1 is also accepted first.
				 nLastDecodeIndex = frameNumber[0];
				}
			}
			
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}
	}
	
	
	//////////////////////////////
	int mAvSpeakIndex=-1;
	/**
	 * Together with mAvSpeakIndex, holds the talk-back channel and the AV server index on it; -1
	 * in either means talk-back is off.
	 */
	int mAvSpeakChannel=-1;
	
	/**
	 * @param  data single audio fram data
	 * @param  size number of samples in the data
	 */
	public void sendAudioDataFrame(short[] data,int size){
		// Sends only whole 160-sample blocks. For example, size 500 gives 3 blocks (480 samples)
		// and the last 20 samples are not sent. Each block is G.711-encoded to 160 bytes and
		// followed by a 19 ms sleep, so the call blocks for about 19 ms per block.
		byte[] frameInfo = new byte[FRAME_INFO_SIZE];
		byte buf[]=new byte[AUDIO_BUF_SIZE];
		Log.i("audio", "sendAudioDataFrame size="+size);
		// Returns without sending until startIpcamSpeak() has succeeded.
		if(mAvSpeakIndex<0 || mAvSpeakChannel<0){
			Log.i("audio", "exit sendAudioDataFrame");
			return  ;
		}
		
		int count_size=size/AUDIO_BUF_SIZE;
		for(int i=0;i<count_size;i++){
			 G711.encode(data, i*AUDIO_BUF_SIZE, AUDIO_BUF_SIZE, buf);
			AVAPIs.avSendAudioData(mAvSpeakIndex, buf, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE);
			Log.i("audio", "sent len "+AUDIO_BUF_SIZE+" round="+i);
			try {
				Thread.sleep(19);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Log.i("audio", "exit sendAudioDataFrame");
	}
	
	/**
	 * Takes a free channel on the current session, sends it to the camera with command 848 in a
	 * packed SMsgAVIoctrlAVStream, then starts an AV server on that channel for sendAudioDataFrame
	 * to send through. mAvSpeakChannel is stored before any send is attempted.
	 */
	public boolean startIpcamSpeak(){
		boolean bOk = false;
		
		int channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSid);
		mAvSpeakChannel=channel;
		System.out.printf("IOTC_Session_Get_Free_Channel ="+channel+"\n");

		TutkStruct.SMsgAVIoctrlAVStream obj = new TutkStruct.SMsgAVIoctrlAVStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream(TutkStruct.SMsgAVIoctrlAVStream.getSize()); 
		StructPacker pack= JavaStruct.getPacker(buf, ByteOrder.BIG_ENDIAN);
		obj.channel=channel;
		obj.reverseEndian();
		byte [] ioCtrlBuf=null;
		try {
			ioCtrlBuf=pack.pack(obj);
		} catch (StructException e) {
			e.printStackTrace();
		}
        int ret = AVAPIs.avSendIOCtrl(mAvIndex, 848, ioCtrlBuf, TutkStruct.SMsgAVIoctrlAVStream.getSize());// hard code
        if(ret < 0){
        	System.out.printf("startIpcamSpeak failed[%d]\n", ret);
        }else{
        	mAvSpeakIndex=AVAPIs.avServStart(mSid, null,null, 30, 0, channel);
        	if(mAvSpeakIndex<0)
        	{
        		System.out.printf("AVAPIs.avServStart as speak server fail,ret ="+mAvSpeakIndex +" chanel="+channel +"\n");
        	}else{
        		System.out.printf("AVAPIs.avServStart as speak server ok!!\n");
    	        bOk = true;
        	}
        }
        return bOk;
	}
	
	/**
	 * Stops the speak server before sending command 849. Both speak fields are reset to -1
	 * whatever the result, so sendAudioDataFrame stops sending even if the command fails.
	 */
	public boolean stopIpcamSpeak(){
		boolean bOk = false;
		
		TutkStruct.SMsgAVIoctrlAVStream obj = new TutkStruct.SMsgAVIoctrlAVStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream(TutkStruct.SMsgAVIoctrlAVStream.getSize()); 
		StructPacker pack= JavaStruct.getPacker(buf, ByteOrder.BIG_ENDIAN);
		obj.channel=mAvSpeakChannel;
		obj.reverseEndian();
		byte [] ioCtrlBuf=null;
		try {
			ioCtrlBuf=pack.pack(obj);
		} catch (StructException e) {
			e.printStackTrace();
		}
		
		AVAPIs.avServStop(mAvSpeakIndex);
        int ret = AVAPIs.avSendIOCtrl(mAvIndex, 849, ioCtrlBuf, TutkStruct.SMsgAVIoctrlAVStream.getSize());// hard code
        mAvSpeakIndex=-1;
        mAvSpeakChannel=-1;
        if(ret < 0){
        	System.out.printf("stopIpcamSpeak failed[%d]\n", ret);
        }else{
        	bOk = true;
        }
        return bOk;
	}
	
}
