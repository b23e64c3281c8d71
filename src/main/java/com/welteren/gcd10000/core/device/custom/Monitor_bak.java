/*
 * Shows live video frames on a surface and lets the user zoom and send pan-tilt commands by touch.
 * A frame handed to operateFrame is stored in m_lastBmp and mUpdateUI is posted to the handler.
 * That runnable copies the bitmap size into rectSrc and then calls drawVideo, which scales rectSrc
 * of the bitmap onto rectVideo. bIsDisplayFinished stays false from the post until the runnable
 * ends, so frames that arrive in that gap are dropped. vSetWindow sizes the view from the display
 * metrics, and the clearDraw methods reset the state and blank the surface.
 */
package com.welteren.gcd10000.core.device.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.util.ArrayList;
import java.util.List;

public class Monitor_bak extends ECPlayer implements SurfaceHolder.Callback, IAVListener {

	private static final String TAG = Monitor_bak.class.getSimpleName();
	/**
	 * Gate for operateFrame and vSetWindow, true when no redraw is pending; it is cleared only in
	 * operateFrame and set again at the end of mUpdateUI.
	 */
	Boolean bIsDisplayFinished = true;
	private SurfaceHolder surHolder = null;
	private final Paint m_videoPaint = new Paint();
	private int mWidth; // 显示宽度
	private int mHeight; // 显示高度
	private int mImgWidth;
	private int mImgHeight;
	public Bitmap m_lastBmp = null; // 当前视频帧
	/**
	 * An all-zero rectangle here makes drawVideo draw the whole bitmap instead of a cropped area.
	 */
	private Rect rectSrc = new Rect(0, 0, 0, 0);
	private Rect rectVideo = new Rect();// 图片显示窗口
	Handler mHandler = new Handler(); // 消息队列

	boolean isInitScale ;// 是否初始化放大缩小参数
	int deviceType ;// 设备类型
	protected GestureDetector mGestureDetector;

	boolean isInitScreen = false;

	public boolean support_zoom = true;

	private int mchannel = 0;
	public boolean isPTZCap = false;

	public boolean isFullScreen = false;

	public List<View> viewsList= new ArrayList<View>();
	
	private boolean isPTZOpt = false ;

	public int getMchannel() {
		return mchannel;
	}

	public void setMchannel(int mchannel) {
		this.mchannel = mchannel;
	}

	public Monitor_bak(Context context, AttributeSet attrs) {
		super(context, attrs);
		surHolder = getHolder(); // 获取显示容器
		surHolder.addCallback(this);
	}

	/**
	 * Only a real size change resets rectVideo to the new bounds and redraws the current frame, so
	 * the picture fills the resized surface at once.
	 */
	public void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h) {
		if (mWidth != w || mHeight != h) {
			mWidth = w;
			mHeight = h;
			synchronized (this) {
				rectVideo.set(0, 0, mWidth, mHeight);
				if (m_lastBmp != null)
					drawVideo(); // 调整当前视频帧宽高
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	public void drawVideo() {
		synchronized (this) {
			// lockCanvas returns null while the surface is not ready; the early return then skips
			// drawing, and nothing is left to unlock.
			Canvas vCanvas = surHolder.lockCanvas(null); // 获取画布
			if (vCanvas == null)
				return;
			vCanvas.drawColor(Color.BLACK); // 当前像素大大小填充为黑色
			if (m_lastBmp != null) {
				boolean bIsInit = false;
				if (rectSrc.left == 0 && rectSrc.top == 0 && rectSrc.right == 0
						&& rectSrc.bottom == 0) // 初始化显示原始大小窗口
					bIsInit = true;
				// 在画布上划图片
				vCanvas.drawBitmap(m_lastBmp, bIsInit ? null : rectSrc,
						rectVideo, m_videoPaint);
			}
			surHolder.unlockCanvasAndPost(vCanvas);
		}
	}

	/**
	 * Stores the bitmap without drawing it; it is shown on the next drawVideo call.
	 */
	public void updateVFrame(Bitmap vBitmap, Boolean bIsAlarm) {
		m_lastBmp = vBitmap;
	}

	public void updateAVInfo(String did, int channel, int codeInfo, int errCode,
			String strInfo) {

	}

	public void updateMoreVFrame(String did, int channel, Bitmap vBitmap) {
	}

	public void updateMoreDataAVInfo(String did, int windowId, byte[] b,
			int nAVDataSize, int iAVflag, int bmpWidth, int bmpHeight, int fps) {
		
	}
	
	public void updateMoreDataAVInfoDate(String did, int windowId, int in_iMsec,
			byte cPositionId, int codeRate) {
		
	}

	public void updateMoreYUVFrame(String did, int windowId, byte[] imgData,
			int width, int height) {
	}

	// 保存图片方法
	public void saveLastPicture(Context mContext, String userID, String strDid,
			String... arg) {
		// With no frame yet, nothing is written.
		if (m_lastBmp == null)
			return;

		String channelNo = "";
		// A channel argument adds a suffix to the name, so did "X" with arg "2" is saved as
		// "X_2.jpg" and one file per channel is kept.
		if (arg != null && arg.length > 0) { // 多画面
			channelNo = "_" + arg[0];
		}

		// The per-user folder is created before the image is saved into it.
		PublicFunction.createPath(ConstantsCore.SCREENSHOT_DIR + userID + "/");
		PublicFunction.saveImageToGallery(mContext, m_lastBmp,
				ConstantsCore.SCREENSHOT_DIR + userID + "/", strDid + channelNo
						+ ".jpg");
	}

	// 保存图片方法
	public boolean saveCutPicture(Context mContext, String strPath,
			String fileName) {
		boolean isSuccess = false;
		if (m_lastBmp != null) {
			isSuccess = PublicFunction.saveImageToGallery(mContext, m_lastBmp,
					strPath, fileName);
		}
		return isSuccess;
	}

	// //////////////Set the horizontal and vertical screen////////////////
	public void updateScreenOrientation(Boolean fullScreen, int bottomMenus) {
		vSetWindow(fullScreen, bottomMenus);
	}

	/**
	 * Worked example for a small window: at 1920x1080, 1920*1024/1080 gives 1820, above the 4:3
	 * threshold 4096/3 = 1365, so the width becomes -1, which layout params read as MATCH_PARENT.
	 * At 1080x1920 the ratio gives 576, so the width stays and the height comes from the dimension
	 * resource bottomMenus.
	 */
	private void vSetWindow(Boolean fullScreen, int bottomMenus) {

		DisplayMetrics display = new DisplayMetrics();
		display = getResources().getDisplayMetrics();
		mWidth = display.widthPixels;
		mHeight = display.heightPixels;
        Log.e("my", "xWidth:"+mWidth+" xHeight:"+mHeight);
		if (!fullScreen) {// 小窗口模式
			int fminWH = 4 * 1024 / 3;// 宽高比阈值 4:3
			if (((mWidth * 1024) / mHeight) > fminWH) // 全屏显示
				mWidth = -1;
			else
				mHeight = (int) getResources().getDimension(bottomMenus);
		}

		rectSrc.set(0, 0, mImgWidth, mImgHeight);
		rectVideo.set(0, 0, mWidth, mHeight);
		// No redraw is posted while one from operateFrame is still pending.
		if (bIsDisplayFinished)
			mHandler.post(mUpdateUI);

		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.width = mWidth;
		layoutParams.height = mHeight;
		setLayoutParams(layoutParams);
	}

	final Runnable mUpdateUI = new Runnable() {
		public void run() {
			// The rectangles are reset only when the frame size differs from the last one, so a
			// steady stream of same-sized frames keeps the current mapping.
			if (m_lastBmp != null
					&& (mImgWidth != m_lastBmp.getWidth() || mImgHeight != m_lastBmp
							.getHeight())) {
				mImgWidth = m_lastBmp.getWidth();
				mImgHeight = m_lastBmp.getHeight();

				rectSrc.set(0, 0, mImgWidth, mImgHeight);
				rectVideo.set(0, 0, mWidth, mHeight);

			}
			drawVideo();
			bIsDisplayFinished = true;
		}
	};

	/**
	 * Only one redraw is queued at a time; a frame passed while one is pending is discarded, not
	 * queued.
	 */
	public void operateFrame(Bitmap bmp) {
		if (bIsDisplayFinished) {
			bIsDisplayFinished = false;
			m_lastBmp = bmp;
			mHandler.post(mUpdateUI); // 调整当前视频帧宽高
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With zoom on, the gesture detector sees the event only when the superclass did not
		// handle it; with zoom off, it always sees it. The event is reported as consumed either
		// way.
		if (support_zoom) {
		if (!super.onTouchEvent(event) && mGestureDetector != null) {
			mGestureDetector.setOnZoomInListener(zoomInListener);
			mGestureDetector.onTouchEvent(event);
		}
		} else {
			if (mGestureDetector != null) {
				mGestureDetector.setOnZoomInListener(zoomInListener);
				mGestureDetector.onTouchEvent(event);
			}
		}
		return true;
	}

	public void touchSuper(MotionEvent event){
		super.onTouchEvent(event);
	}

	private static final float MAX_ZOOM_SCALE = 3.0f;

	public GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener() {

		@Override
		public void onZoom(MotionEvent event) {
			if (support_zoom) {
				// Switches the superclass into zoom mode before handing it the event, so the
				// superclass treats this event as a zoom.
				mode = BaseMonitor.MODE.ZOOM;
				touchSuper(event);
			}
		}
	};

	public void initScaleView(){
		isInitScale = true;
	}

	public void setDeviceType(int type){
		deviceType = type;
	}


	private int moveX;
	private int moveY;
	/**
	 *
	 * @param rect
	 *            调整的区域
	 * @param left
	 *            左
	 * @param top
	 *            上
	 * @param right
	 *            右
	 * @param bottom
	 *            下
	 */
	private void control(Rect rect, int left, int top, int right, int bottom) {
		// Shifts the rectangle so it covers the whole view. For example, with mWidth 1080, left 40
		// and right 1200 become 0 and 1160. Then, because 1160 is past 1080, the second check
		// leaves them alone. Each shift also sets isPTZOpt.
		if (left >= 0) {
			right -= left;
			left = 0;
			isPTZOpt = true;
		}
		if (right <= mWidth) {
			left-=(right-mWidth);
			right = mWidth;
			isPTZOpt = true;
		}
		if (top >= 0) {
			bottom -= top;
			top = 0;
			isPTZOpt = true;
		}
		if (bottom <= mHeight) {
			top -= (bottom - mHeight);
			bottom = mHeight;
			isPTZOpt = true;
		}
		rect.set(left, top, right, bottom);
	}

	/**
	 * True only when the rectangle has exactly the view size, meaning no zoom.
	 */
	private boolean isMin(Rect rect) {
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		if (w == mWidth && h == mHeight) {
			return true;
		} else {
			return false;
		}
	}

	private boolean min(int left, int top, int right, int bottom) {
		boolean isMin = false;
		int w = right - left;
		int h = bottom - top;

		// If either side has shrunk to the view size or less, rectVideo snaps back to the full
		// view and true is returned.
		if (w <= mWidth || h <= mHeight) {
			isMin = true;
			rectVideo.left = 0;
			rectVideo.top = 0;
			rectVideo.right = mWidth;
			rectVideo.bottom = mHeight;
		}

		return isMin;
	}

	private boolean max(int left, int top, int right, int bottom) {
		boolean isMax = false;
		int w = right - left;
		int h = bottom - top;

		// Five times the view size on either side counts as the zoom limit.
		if (w >= mWidth * 5 || h >= mHeight * 5) {
			isMax = true;
		}

		return isMax;
	}

	public boolean isEnlarge() {
		// Needs the picture to reach past the view both horizontally and vertically; an overflow
		// on one axis alone is not counted.
		return (rectVideo.left < 0 || rectVideo.right > mWidth)
				&& (rectVideo.top < 0 || rectVideo.bottom > mHeight);
	}

	private void ptzMove(int x, int y) {
		// 执行云台控制上下左右方向命令
		// x移动距离过大,云台向左右移动，否则向上下移动
		String strCmd ;
		// Horizontal movement wins. For example, x 20 and y 30 sends "right". Vertical moves need
		// only 10 against 15 for horizontal, and smaller moves send nothing.
		if (x>=15) {
			strCmd = "right" ;
			ptzOperate(String.valueOf(mchannel), strCmd);
		} else if (x<=-15) {
			strCmd = "left" ;
			ptzOperate(String.valueOf(mchannel), strCmd);
		} else if (y>=10) {
			strCmd = "up" ;
			ptzOperate(String.valueOf(mchannel), strCmd);
		} else if (y<=-10) {
			strCmd = "down" ;
			ptzOperate(String.valueOf(mchannel), strCmd);
		}
	}

	private void ptzOperate(String channel, String cmd) {
		// Commands go out only when the device is marked as PTZ-capable; the channel is sent as
		// text.
		if (isPTZCap) {
			Log.i(TAG, "ptz operate channel=" + channel + ",cmd=" + cmd);
			DevicesManage.getInstance().ptzNormal(DID, channel, cmd,
					"5", "10");
		}
	}

	public void clearDraw() {
		// Channel -1 and an empty DID detach the view from any device before the surface is
		// blanked.
		mchannel = -1;
		setDID("");
		mHeight = 0;
		mWidth = 0;
		if (m_lastBmp != null)
			m_lastBmp = null;
		Canvas lockCanvas = null;
		try {
			// 得到canvas对象
			lockCanvas = surHolder.lockCanvas(null);
			if (lockCanvas != null) {
				// 清空内容并显示背景色 ---
				lockCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
		} finally {
			// The canvas is posted in finally only when it was locked, so a draw error cannot
			// leave the surface locked.
			if (lockCanvas != null) {
				// 释放并提交canvas
				surHolder.unlockCanvasAndPost(lockCanvas);
			}
		}

	}

	/**
	 * Same reset as clearDraw(), but the view is bound to the given device and channel instead of
	 * being detached.
	 */
	public void clearDraw(String did, int channel) {
		mchannel = channel;
		setDID(did);
		mHeight = 0;
		mWidth = 0;
		if (m_lastBmp != null)
			m_lastBmp = null;
		Canvas lockCanvas = null;
		try {
			// 得到canvas对象
			lockCanvas = surHolder.lockCanvas(null);
			if (lockCanvas != null) {
				// 清空内容并显示背景色 ---
				lockCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
		} finally {
			if (lockCanvas != null) {
				// 释放并提交canvas
				surHolder.unlockCanvasAndPost(lockCanvas);
			}
		}
	}
}
