/*
 * Shows live video from a device on an OpenGL surface and turns touch input into zoom, pan and
 * pan-tilt commands. Frames arrive through the listener callbacks as either bitmaps or I420 YUV
 * byte arrays. Each path records the frame size, initialises the shared GLFrameRenderer on the
 * first frame or on a size change, then hands the pixels over. Pinch gestures change the
 * renderer's m_rate, and scroll gestures shift m_transX/m_transY; once a pan reaches the border of
 * the zoomed picture, further scrolling is sent as a PTZ command instead. The latest frame is kept
 * so snapshots can be written to storage, and clearDraw resets the frame state so the next frame
 * starts afresh.
 */
package com.welteren.gcd10000.core.device.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.utils.Utils;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频控件
 */
public class Monitor extends ECPlayer implements SurfaceHolder.Callback, IAVListener {

    protected static final String TAG = Monitor.class.getSimpleName();

    /**
     * Size of the frame currently rendered. Each incoming frame is compared with it to decide
     * whether the renderer must be re-initialised; clearDraw sets it back to 0.
     */
    public     int       m_width;
    public     int       m_height;
    private    Bitmap    m_lastBmp;
    /**
     * Last YUV frame received. The snapshot methods convert it to a bitmap, so when present it
     * takes precedence over m_lastBmp.
     */
    public     byte[]    m_yuvDatas;
    
    /**
     * When true, touches go to the parent class's touch handling first, and the gesture detector
     * only sees events that handling does not consume.
     */
    public boolean support_zoom = true;

    //表示一次的解码显示消息已处理完
    private boolean bIsDisplayFinished = true;


    /**
     * In full screen, a single tap toggles every view in viewsList between GONE and VISIBLE;
     * outside full screen a tap changes nothing.
     */
    public boolean isFullScreen = false;
    public boolean isPTZCap = false;
    public List<View> viewsList = new ArrayList<View>();

    /*************************放大移动参数Begin*****************************/

    private GLFrameRenderer glRenderer;
    private DisplayMetrics dm;
    
    /*******************************************************************/
    private float mPreviousDistance = 0; 	// 之前触点的距离  
    
    /*************************放大移动参数End*****************************/
    public Monitor(Context context) {
        super(context);
        // Requests an OpenGL ES 2 context before the renderer is attached; both constructors
        // repeat the same setup.
        setEGLContextClientVersion(2);
        this.dm = getDM(context);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        // gestureListener is set by a field initializer, which runs before this constructor body,
        // so it is already non-null here.
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        this.dm = getDM(context);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }
	
    /**
     * One request object reused for every PTZ command.
     */
    private ECEntity.Player m_player = new ECEntity.Player();
    /**
     * Sends a pan-tilt command for the channel only when the device has PTZ capability; otherwise
     * the call is ignored. The "5" and "30" arguments are passed unchanged to ptzNormal.
     */
    private void ptzOperate(String channel, String cmd){
    	if (isPTZCap) {
    		Log.i(TAG, "ptz operate channel=" + channel + ",cmd=" + cmd);

    		m_player.ptzNormal(channel, cmd, "5", "30");	
			player(ConstantsCore.eZWP2P_CMD.PTZ_NORMAL, m_player);
    	}
    }

    /**
     * Per-axis toggles that let a large scroll at the border send a PTZ command at most on every
     * other event. With distanceX of 40 on three events in a row, the first sends "left", the
     * second only clears the flag and the third sends again.
     */
    private boolean isDistanX = false;
    private boolean isDistanY = false;
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
    	
    	@Override
    public boolean onSingleTapUp(MotionEvent e) {
        	if(isFullScreen) {
        		for(View v : viewsList) {
                	int visib = v.getVisibility();
                	if(visib == View.GONE) {
                		v.setVisibility(View.VISIBLE);
                	} else {
                		v.setVisibility(View.GONE);
                	}
                }
        		return true;
        	}
        	return true;
    }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
        	Log.i(TAG, "event,onScroll, x=" + distanceX + ",y=" + distanceY);
        	
        	// Copies of the renderer state. The border test uses these copies, while the updates
        	// below write straight to the renderer.
        	float m_rate = glRenderer.m_rate;
			float m_transX = glRenderer.m_transX;
			float m_transY = glRenderer.m_transY;

			// Movements of 5 or less are ignored on each axis, so small jitter neither pans nor
			// sends commands.
			if(distanceX > 5.0f) {
				if(isBorder(LEFT, m_transX, m_rate)) {
					if(distanceX>30.0f&&!isDistanX) {
						isDistanX = true;
						ptzOperate(String.valueOf(mchannel), "left");
					}else{
						isDistanX = false;
					}
				}else{
					// Each scroll step shifts the picture by 0.04, which isBorder scales to 3.2
					// units against m_rate.
					glRenderer.m_transX += 0.04f;
				}
				
			}else if(distanceX < -5.0f) {
				if(isBorder(RIGHT, m_transX, m_rate)) {
					if(distanceX<-30.0f&&!isDistanX) {
						isDistanX = true;
						ptzOperate(String.valueOf(mchannel), "right");
					}else{
						isDistanX = false;
					}
				}else{
					glRenderer.m_transX -= 0.04f;
				}
				
			}
			if(distanceY > 5.0f) {
				if(isBorder(DOWN, m_transY, m_rate)){
					if(distanceY>30.0f&&!isDistanY) {
						isDistanY = true;
						ptzOperate(String.valueOf(mchannel), "down");
					}else{
						isDistanY = false;
					}
				}else{
					glRenderer.m_transY += 0.04f;
				}
				
			}else if(distanceY < -5.0f) {
				if(isBorder(UP, m_transY, m_rate)){
					if(distanceY<-30.0f&&!isDistanY) {
						isDistanY = true;
						ptzOperate(String.valueOf(mchannel), "up");
					}else{
						isDistanY = false;
					}
				}else{
					glRenderer.m_transY -= 0.04f;
				}
			}

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
        private static final int UP=1, DOWN=2, LEFT=3, RIGHT=4;
        // Reports whether the translation has reached the limit allowed by the zoom rate,
        // comparing offset*80 with plus or minus rate. At rate 10, an offset of 0.12 gives 9.6 and
        // still pans, while 0.16 gives 12.8 and counts as the LEFT border. At rate 0 an offset of
        // 0 already counts as a border, so scrolling an unzoomed picture goes straight to PTZ
        // commands. Any other direction value returns false.
        private boolean isBorder(int direction, float offset, float rate){
			boolean flag = false;
			float param = offset*80.0f;
			switch (direction) {
			case LEFT:
				if(param>=rate){
					flag = true;
				}
				break;

			case RIGHT:
				if(param<=-rate){
					flag = true;
				}
				break;
			
			case UP:
				if(param<=-rate){
					flag = true;
				}
				break;
			case DOWN:
				if(param>=rate){
					flag = true;
				}
				break;
			}
			return flag;
        }
    };
    
    protected GestureDetector mGestureDetector;
    /**
     * Called by the gesture detector for a zoom gesture; it switches the inherited mode to ZOOM
     * and forwards the event to the parent class's touch handling.
     */
    private GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener(){
        @Override
        public void onZoom(MotionEvent event) {
        	if(support_zoom) {
        		mode = MODE.ZOOM;
                touchSuper(event);
        	}
        }
    };

    /**
     * Reads the default display's metrics and, as a side effect, stores its pixel size in
     * screenWidth and screenHeight.
     */
    private DisplayMetrics getDM(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        return outMetrics;
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Copies one I420 frame into separate Y, U and V arrays and passes them to the renderer. For
     * 640x480, the Y plane is 307200 bytes at offset 0, U is 76800 bytes at 307200 and V is 76800
     * bytes at 384000, which is 460800 bytes in all (width*height*3/2).
     */
    private void renderData(byte[] datas, int width, int height) throws Exception {
        ByteBuffer[] yuvPlanes = new ByteBuffer[3];
        int[] yuvStrides = { width, width / 2, width / 2 };
        yuvPlanes[0] = ByteBuffer.allocateDirect(yuvStrides[0] * height);
        yuvPlanes[1] = ByteBuffer.allocateDirect(yuvStrides[1] * height / 2);
        yuvPlanes[2] = ByteBuffer.allocateDirect(yuvStrides[2] * height / 2);
        
        // A short array is only logged here; the wraps below then throw IndexOutOfBoundsException,
        // which the caller catches and logs.
        if (datas.length < width * height*3/2) {
            Log.e(TAG, "Wrong arrays size: " + datas.length);
        }
        
        ByteBuffer[] yuvPlanes2 = { 
        		ByteBuffer.wrap(datas, 0, width * height), 
        		ByteBuffer.wrap(datas, width * height, width * height / 4),
                ByteBuffer.wrap(datas, width * height + width * height / 4, width * height / 4) 
        };

        // Each direct buffer is filled from its wrapped view, then rewound so the whole plane can
        // be read back.
        for (int i = 0; i < 3; i++) {
            yuvPlanes[i].position(0);
            yuvPlanes[i].put(yuvPlanes2[i]);
            yuvPlanes[i].position(0);
            yuvPlanes[i].limit(yuvPlanes[i].capacity());
        }

        byte[] y = new byte[yuvPlanes[0].remaining()];
        yuvPlanes[0].get(y, 0, y.length);
        byte[] u = new byte[yuvPlanes[1].remaining()];
        yuvPlanes[1].get(u, 0, u.length);
        byte[] v = new byte[yuvPlanes[2].remaining()];
        yuvPlanes[2].get(v, 0, v.length);
        
        // The renderer receives new arrays that do not share storage with the caller's frame
        // array.
        glRenderer.updateYuv(y, u, v);
    }

    /**
     * 保存指定图片为最后一帧截图，保存后回收该图片
     * @param context
     * @param userID
     * @param strDid
     * @param bitmap
     * @param params 可选通道号
     */
    public void saveLastPicture(Context context, String userID, String strDid, Bitmap bitmap, String... params){
        // Writes the given bitmap as <did>[_channel].jpg under the user's screenshot directory
        // (channel "2" gives "<did>_2.jpg"), then recycles it, so the caller must not use the
        // bitmap afterwards. A null bitmap does nothing, and any failure is logged and swallowed.
        if (bitmap != null) {
            try {
                String channel = "";
                if (params != null && params.length > 0) {
                    channel = "_" + params[0];
                }
                String path = ConstantsCore.SCREENSHOT_DIR + userID + "/";
                PublicFunction.createPath(path);
                PublicFunction.saveImageToGallery(context, bitmap, 
                		path, strDid + channel + ".jpg");
                bitmap.recycle();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 保存当前画面为最后一帧截图
     * @param context
     * @param userID
     * @param strDid
     * @param params 可选通道号
     */
    public void saveLastPicture(Context context, String userID, String strDid, String... params){
        try {
            // Prefers the latest YUV frame; when none is held, whatever m_lastBmp holds, such as
            // the last bitmap frame, is saved. Unlike the overload above, this bitmap is not
            // recycled.
            if (m_yuvDatas != null && m_width > 0 && m_height > 0) {
                m_lastBmp = convertBitmap(m_yuvDatas, m_width, m_height);
            }

            if (m_lastBmp != null) {
                String channel = "";
                if (params != null && params.length > 0) {
                    channel = "_" + params[0];
                }
                String path = ConstantsCore.SCREENSHOT_DIR + userID + "/";
                PublicFunction.createPath(path);
                PublicFunction.saveImageToGallery(context, m_lastBmp, 
                		path, strDid + channel + ".jpg");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * 抓拍保存指定路径和保存名称
     * @param context
     * @param strPath
     * @param fileName
     * @return
     */
    public boolean saveCutPicture(Context context, String strPath, String fileName){
        boolean fgResult = false;
        try {
        	// Converts even when the stored size is 0; any exception from that ends in a false
        	// result.
        	if (m_yuvDatas != null){
        		m_lastBmp = convertBitmap(m_yuvDatas, m_width, m_height);
        	}
			
			if(m_lastBmp == null){
			    fgResult = false;
			}else{
			    fgResult = PublicFunction.saveImageToGallery(context, m_lastBmp, 
			    		strPath, fileName);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
        return fgResult;
    }
    
    /**
     * 抓拍保存为固定存放的路径（即手机路径）
     * @param context
     * @param fileName
     * @return
     */
    public boolean saveCutPicture(Context context, String fileName){
        boolean fgResult = false;
        try {
        	if (m_yuvDatas != null){
        		m_lastBmp = convertBitmap(m_yuvDatas, m_width, m_height);
        	}
        	
			if(m_lastBmp == null){
			    fgResult = false;
			} else {
				// Target directory derived from the current device id DID.
				String path = Utils.getImageOrVideoPath(context, "Image", DID);
				PublicFunction.createPath(path);
				
			    fgResult = PublicFunction.saveImageToGallery(context, m_lastBmp, 
			    		path, fileName);
			}
        } catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
        return fgResult;
    }
    
    public void updateVFrame(Bitmap bmp, Boolean fgIsPlaying) {
    	// Only stores the bitmap for later snapshots; nothing is drawn.
    	m_lastBmp = bmp;
	}
    
    /**
     * 清除绘图内容
     * @param onlyClear
     */
    public void clearDraw(boolean... onlyClear){
    	// Resets channel, device id and frame state. Setting bIsDisplayFinished to true makes the
    	// next frame re-initialise the renderer. The optional flag, false by default, is forwarded
    	// to clearRenderer.
    	mchannel = -1;
    	setDID("");
        m_lastBmp = null;
        m_yuvDatas = null;
        m_width = 0;
        m_height = 0;
        bIsDisplayFinished = true;
        boolean isOnlyClear = false;
        if(onlyClear != null && onlyClear.length > 0) {
        	isOnlyClear = onlyClear[0];
        }
		glRenderer.clearRenderer(isOnlyClear);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Pinch handling runs on every event, regardless of support_zoom or of which handler
    	// consumes the event.
    	onZoom(event);
		if(support_zoom) {
			if (!super.onTouchEvent(event)) {
	        	if(mGestureDetector != null) {
                    mGestureDetector.setOnZoomInListener(zoomInListener);
                	mGestureDetector.onTouchEvent(event);
	        	}
	        }
		}else {
			if(mGestureDetector != null) {
                mGestureDetector.setOnZoomInListener(zoomInListener);
	        	mGestureDetector.onTouchEvent(event);
	        }
		}
    	
    	// Always claims the event so the view keeps receiving the rest of the gesture.
    	return true;
    }
    
    private void onZoom(MotionEvent e) {
    	// Only two-pointer events are handled, and each one stores its distance for the next
    	// comparison. A two-pointer event other than a move stores 0, so the first move after it
    	// usually counts as spreading.
    	int nCnt = e.getPointerCount();
		
		int xLen = 0, yLen = 0;
		float mNowDistance = 0;
		if (nCnt == 2) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_MOVE:
					xLen = Math.abs((int) e.getX(0) - (int) e.getX(1));
					yLen = Math.abs((int) e.getY(0) - (int) e.getY(1));
					mNowDistance = (float) Math.sqrt(xLen * xLen + yLen * yLen); // 得到的ndistance就是当前两个点的距离，用它可以来做缩放的依据
					float temp = mNowDistance - mPreviousDistance;
					// A change of more than 10 pixels steps the rate by 1, and the rate is capped
					// at 50.
					if (temp > 10) { // 当前距离大于之前的距离 放大图片
						glRenderer.m_rate += 1.0f;
						if (glRenderer.m_rate >= 50.0f) {
							glRenderer.m_rate = 50.0f;
						}
					} else if (temp < -10) { // 当前的距离小于之前的距离  缩小图片
						float m_rate = glRenderer.m_rate;
						glRenderer.m_rate -= 1.0f;
						if(m_rate<=0.0f){
							glRenderer.m_rate = 0.0f;
						}
						// 平移量超出边界时向中心收回一步
						float m_transX = glRenderer.m_transX;
						// Compared with the rate before this step: at rate 10 with m_transX 0.15,
						// 80*0.15 = 12 exceeds 10, so m_transX becomes 0.11.
						if(80.0f * m_transX > m_rate) {
							glRenderer.m_transX -= 0.04f;
						} else if(80.0f * m_transX < -m_rate) {
							glRenderer.m_transX += 0.04f;
						}
						float m_transY = glRenderer.m_transY;
						if(80.0f * m_transY > m_rate) {
							glRenderer.m_transY -= 0.04f;
						} else if(80.0f * m_transY < -m_rate) {
							glRenderer.m_transY += 0.04f;
						}
						Log.i(TAG, "m_transX=" + m_transX + ",m_transY=" + m_transY + ",m_rate=" + m_rate);
					}
					break;
				default:
					break;
			}
			mPreviousDistance = mNowDistance;	// 记录之前两点间的距离
		}
    }
    
    /**
     * Lets the zoom listener reach the parent class's touch handling, since the override here also
     * feeds the gesture detector.
     */
    public void touchSuper(MotionEvent event) {
    	super.onTouchEvent(event);
    }


    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        operateBmpData(bitmap);
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height) {
        operateYUVData(yuvData, width, height);
    }

    @Override
    public void updateAVInfo(String did, int channel, int codeInfo, int errCode, String strInfo) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] AVData, int nAVDataSize, int iAVflag, int nWidht, int nHeight, int nFrameRate) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec,byte cPositionId,int nFrameRate){
    }

    /**
     * Renders a bitmap frame in renderer mode 1. The first frame after a reset, or a frame of a
     * new size, re-runs init; a frame of the same size only updates the picture. Render errors are
     * logged and dropped.
     */
    public void operateBmpData(Bitmap bitmap) {
        if (bitmap != null) {
            m_lastBmp = bitmap;
            int width = bitmap.getWidth();
            int heigth = bitmap.getHeight();
            if (bIsDisplayFinished) {
                m_width = width;
                m_height = heigth;
                bIsDisplayFinished = false;
                glRenderer.init(1, width, heigth);
            } else if (m_width != width || m_height != heigth) {
                m_width = width;
                m_height = heigth;
                glRenderer.init(1, width, heigth);
            }
            
            try {
            	glRenderer.updateBmp(bitmap);
            } catch (Exception ex) {
            	Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * YUV counterpart using renderer mode 2. The frame array is kept by reference in m_yuvDatas
     * for snapshots, then rendered.
     */
    public void operateYUVData(byte[] yuvData, int width, int heigth) {
        if (bIsDisplayFinished) {
            m_width = width;
            m_height = heigth;
            bIsDisplayFinished = false;
            glRenderer.init(2, width, heigth);
        } else if (m_width != width || m_height != heigth) {
            m_width = width;
            m_height = heigth;
            bIsDisplayFinished = false;
            glRenderer.init(2, width, heigth);
        }
        try {
        	m_yuvDatas = yuvData;
            renderData(yuvData, width, heigth);
        } catch (Exception ex) {
        	Log.e(TAG, ex.getMessage(), ex);
        }
    }
    
    
    /*************************设置自定义事件***********************************/
    /**
                   * 是否放大
     * @return
     */
    public boolean isEnlarge() {
    	// Any positive zoom rate counts as enlarged; 0 is the unzoomed state.
    	if(glRenderer.m_rate > 0.0f) {
    		return true;
    	}
                   
        return false;
    }
	
                   /**
                   * 设置监视视图参数
                   * @param isFullScreen
                   * @param dimenId
                   */
            public void updateScreenOrientation(Boolean isFullScreen, int dimenId) {
        vSetWindow(isFullScreen, dimenId);
    }

                   /**
                   * 设置监视视图的宽高
                   * @param isFullScreen
                   * @param dimenId
                   */
            private void vSetWindow(Boolean isFullScreen, int dimenId) {
        // Uses the view's resource metrics rather than the display queried in the constructor.
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e("my", "xWidth:" + screenWidth + " xHeight:" + screenHeight);
            if (!isFullScreen) {
            // Outside full screen, a wide display stretches the width and keeps the full pixel
            // height, while a narrow one keeps the pixel width and takes the height from dimenId.
            // For 1920x1080, 1920*1024/1080 = 1820 > 1365, so the width becomes MATCH_PARENT; for
            // 1080x1920 the result is 576, so the height comes from dimenId.
            if (screenWidth * 1024 / screenHeight > 1365) {
                screenWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
	            	 screenHeight = (int) this.getResources().getDimension(dimenId);
            }
        }
        
        // The view must sit in a RelativeLayout for this cast to succeed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        this.setLayoutParams(layoutParams);
    }
    
    public boolean isPTZCap() {
		return isPTZCap;
	}

	public void setPTZCap(boolean isPTZCap) {
		this.isPTZCap = isPTZCap;
	}
	
	public Bitmap getLastBmp() {
		return m_lastBmp;
	}

	public void setLastBmp(Bitmap lastBmp) {
		this.m_lastBmp = lastBmp;
	}

    /*********************************结束*******************************************/

	
}
