/*
 * Decodes one video stream. Producers push framed packets into videoFifo, and a Main worker
 * started by go pulls them and strips the 32-byte media header. It then waits for an I-frame after
 * any loss or position change and passes the payload to the native FfmpegIF decoder. Decoded
 * pixels land in a VideoMemory from VideoMemoryManage, are copied into an RGB_565 bitmap, and are
 * handed with frame info to p2pDev. The fifo, the flags bIsFirstFrame and cPositionId, and the
 * pacing timestamps are shared between callers and the worker. iIndex must be set before go,
 * because go builds the decoder key from it.
 */
package com.welteren.gcd10000.core.thread;

import android.graphics.Bitmap;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.device.P2PDev;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoMemory;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.VideoMemoryManage;
import com.welteren.gcd10000.core.utils.Utils;

import java.nio.Buffer;
import java.util.LinkedList;

public class DecodeVideoThread
{
  private static final String TAG = DecodeVideoThread.class.getSimpleName();

  private static final int MAX_NO_IFRAME_COUNT = 5;

  /**
   * The worker keeps looping only while it is still the thread stored here. kill clears this
   * field, so the worker stops after its current packet.
   */
  private volatile Main main;
  public FIFOVideo videoFifo = new FIFOVideo();
  public Boolean bIsFirstFrame = Boolean.valueOf(false);
  public Boolean bIsPlaybackFlag = Boolean.valueOf(false);
  public String strDID = "";
  volatile boolean isRun = false;
  public P2PDev p2pDev = null;

  private long lLastFrameTime = 0L;
  private long lUpdateTime = 0L;

  private long lLiveUpdateTime = 0L;
  private long lLiveLastFrameTime = 0L;

  /**
   * Holds the last value of the header's first reserved byte. A change is treated as a new
   * position and forces a wait for an I-frame.
   */
  public byte cPositionId;
  public int iIndex;
  public int iNoIFrame = 0;
  private String strDecodeKey = "decode";
  public Boolean bIsPlaybackLostFlag = Boolean.valueOf(false);
  public Boolean bIsOnLiveLostFlag = Boolean.valueOf(false);

  /**
   * Does nothing while a worker is alive. Otherwise the decoder key is rebuilt from iIndex, so
   * iIndex 2 gives "decode2", and a fresh worker is started.
   */
  public void go()
  {
    if ((this.main != null) && (this.main.isAlive())) {
      return;
    }
    this.strDecodeKey = ("decode" + this.iIndex);
    this.isRun = true;
    this.main = new Main();
    this.main.start();
  }

  /**
   * Does not wait for the worker, which exits at its next check of isRun or main.
   */
  public void kill() {
    this.isRun = false;
    this.main = null;
  }

  /**
   * Paces playback to the stream's timestamps. With a last frame time of 1000 ms and this one at
   * 1040 ms, the span is 40 ms; if 15 ms of wall time passed since the previous call, it sleeps 25
   * ms. Sleeps are capped at 1 s, live video never sleeps, and the first frame only records the
   * times. A timestamp that goes backwards gives a negative span and no sleep.
   */
  private void sleepVideoTime(long lFrameTime)
  {
    long lTick = System.currentTimeMillis();
    long lTimespan = lTick - this.lUpdateTime;

    long lShowFramespan = lFrameTime - this.lLastFrameTime;

    if ((this.bIsPlaybackFlag.booleanValue()) && 0L != this.lLastFrameTime && 
      lTimespan < lShowFramespan) {
      long lSleepTime = lShowFramespan - lTimespan;

      if (lSleepTime > 1000L) {
        lSleepTime = 1000L;
      }
      try
      {
        Thread.sleep(lSleepTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
   
    }
 
    // Both times are recorded even when no sleep happened, so the next call measures from this
    // frame.
    this.lUpdateTime = lTick;
    this.lLastFrameTime = lFrameTime;
  }

  /**
   * A queue of copied packets shared by producers and the worker. Add, remove, clear and isEmpty
   * synchronize on the queue, while getSize and getCount read the counters without the lock.
   */
  public class FIFOVideo {
    RealMediaHeader stRealMediaHeader = new RealMediaHeader();
    RealMediaHeader stRealMediaHeaderRemove = new RealMediaHeader();
    int bytSize;
    int nNum;
    LinkedList<byte[]> listData;
    /**
     * Starts true, so the first packet accepted must be an I-frame.
     */
    private boolean bIsLostFrame = true;

    public int getSize()
    {
      return this.bytSize;
    }

    public int getCount() {
      return this.nNum;
    }
    public synchronized boolean isEmpty() {
      return this.listData.isEmpty();
    }

    public synchronized void addLast(byte[] node, int nodeSizeInBytes, int iChannel) {
      // The limit is checked before adding, so the total can exceed lMaxVideoBuff by one packet. A
      // drop sets bIsLostFrame, so later non-I frames are refused until the next I-frame arrives.
      if (this.bytSize > ConstantsCore.lMaxVideoBuff)
      {
        this.bIsLostFrame = true;
        return;
      }

      // Only the header is parsed here, to read the frame type.
      this.stRealMediaHeader.setData(node);

      if ((this.bIsLostFrame) && (this.stRealMediaHeader.getFrametype() != ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I))
      {
        Utils.showLog(6, DecodeVideoThread.TAG, 
          "addLast bIsLostFrame=" + this.bIsLostFrame + DecodeVideoThread.this.strDID + iChannel);
        return;
      }
     
      this.bIsLostFrame = false;
      this.bytSize += nodeSizeInBytes;
      this.nNum += 1;
      // Stores a copy of the first nodeSizeInBytes bytes, so the caller may reuse node. A size
      // larger than node makes arraycopy throw.
      byte[] bytNode = new byte[nodeSizeInBytes];
      System.arraycopy(node, 0, bytNode, 0, nodeSizeInBytes);
      this.listData.addLast(bytNode);
    }

    public synchronized byte[] removeHead() {
      byte[] node = null;
      if (this.listData.isEmpty()) {
        node = null;
      }
      else {
        node = this.listData.removeFirst();
        // Each node was allocated at its added size, so its length is exactly what addLast added
        // to bytSize.
        this.bytSize -= node.length;
        this.nNum -= 1;

      }

      return node;
    }
    /**
     * Empties the queue and zeroes both counters; bIsLostFrame keeps its value.
     */
    public synchronized void removeAll() {
      if (!this.listData.isEmpty())
      {
        this.listData.clear();
      }
      this.bytSize = 0;
      this.nNum = 0;
    }

    public FIFOVideo()
    {
      this.listData = new LinkedList<byte[]>();
    }
  }
  class Main extends Thread {
    RealMediaHeader stRealMediaHeader = new RealMediaHeader();
    VideoMemoryManage instance = VideoMemoryManage.getInstance();

    Main()
    {
    }
    public void run() {

      Utils.sleepThread(1000L);

      // Every later decode call on this worker passes the same strDecodeKey that is initialized
      // here.
      FfmpegIF.DecodeInitWithStringChannel(DecodeVideoThread.this.strDecodeKey, 10, 10, 28);

      while (DecodeVideoThread.this.isRun && DecodeVideoThread.this.main == this) {
        byte[] videoData = DecodeVideoThread.this.videoFifo.removeHead();
        // An empty queue costs a 1 ms sleep per poll rather than a busy spin.
        if (videoData == null) {
          Utils.sleepThread(1L);
        }
        else if (videoData.length < 32) {
          Utils.sleepThread(1L);
        }
        else
        {
          // The header must be parsed before the shift below overwrites it. After the shift the
          // payload starts at index 0 and the last 32 bytes of the array are leftovers, which is
          // why the length minus 32 is passed on.
          this.stRealMediaHeader.setData(videoData);
          // Strip the 32-byte media header before decoding
          System.arraycopy(videoData, 32, videoData, 0, videoData.length - 32);

          myDoVideoData(videoData, videoData.length - 32);
          Utils.sleepThread(1L);
        }
      }
    }

    /**
     * Gates on position and frame type before decoding. A packet whose header byte differs from
     * cPositionId is never decoded: it only stores the new id and sets bIsFirstFrame, and an
     * I-frame also clears both lost flags. Decoding then resumes at the next I-frame with the same
     * id. For example, after a run with id 3, the packets 4(I), 4(P), 4(I) decode only from the
     * second id-4 I-frame.
     */
    private void myDoVideoData(byte[] pAVData, int nAVDataSize)
    {
      Utils.showLog(6, DecodeVideoThread.TAG, 
        "strDecodeKey=" + DecodeVideoThread.this.strDecodeKey + 
        ",bIsFirstFrame=" + DecodeVideoThread.this.bIsFirstFrame + 
        ",bIsPlaybackFlag=" + DecodeVideoThread.this.bIsPlaybackFlag + 
        ",bIsPlaybackLostFlag=" + DecodeVideoThread.this.bIsPlaybackLostFlag + 
        ",bIsOnLiveLostFlag=" + DecodeVideoThread.this.bIsOnLiveLostFlag + 
        ",cPositionId = " + DecodeVideoThread.this.cPositionId + 
        ",stRealMediaHeader.getResevered()=" + this.stRealMediaHeader.getResevered()[0] + 
        ",stRealMediaHeader.getFrametype()=" + this.stRealMediaHeader.getFrametype() + ",nAVDataSize=" + nAVDataSize);

      if ((DecodeVideoThread.this.cPositionId != this.stRealMediaHeader.getResevered()[0]) && (this.stRealMediaHeader.getFrametype() == ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I))
      {
        DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(true);

        DecodeVideoThread.this.bIsPlaybackLostFlag = Boolean.valueOf(false);
        DecodeVideoThread.this.bIsOnLiveLostFlag = Boolean.valueOf(false);
        
        DecodeVideoThread.this.cPositionId = this.stRealMediaHeader.getResevered()[0];
        return;
      }
      if (DecodeVideoThread.this.cPositionId != this.stRealMediaHeader.getResevered()[0])
      {
        DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(true);
        DecodeVideoThread.this.cPositionId = this.stRealMediaHeader.getResevered()[0];
        return;
      }

      if ((DecodeVideoThread.this.bIsFirstFrame.booleanValue()) && (this.stRealMediaHeader.getFrametype() != ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I)) {
        Utils.showLog(6, DecodeVideoThread.TAG, 
          "bIsFirstFrame=" + DecodeVideoThread.this.bIsFirstFrame + ",DID=" + DecodeVideoThread.this.strDID + ",channel=" + this.stRealMediaHeader.getChannel());
        return;
      }

      DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(false);

      // strDID starts as an empty string, not null, so the per-channel path in fourVideoData is
      // taken unless a caller sets strDID to null.
      if (DecodeVideoThread.this.strDID != null) {
        fourVideoData(DecodeVideoThread.this.strDID, pAVData, nAVDataSize);
      } else {
        int channel = this.stRealMediaHeader.getChannel();
        switch (this.stRealMediaHeader.getCodec_id()) {
        case 0:
        case ConstantsCore.ZWP2P_CODECID.VIDEO_H264:
          // The channel must index m_nInitH264DecoderMore and have a non-negative entry there.
          // Other codec ids and channels are skipped silently.
          if ((channel >= 0) && (channel < ConstantsCore.m_nInitH264DecoderMore.length) && (ConstantsCore.m_nInitH264DecoderMore[channel] >= 0))
          {
            if ((DecodeVideoThread.this.bIsFirstFrame.booleanValue()) && (this.stRealMediaHeader.getFrametype() != ConstantsCore.ZWP2P_FRAMETYPE.FRAMETYPE_I))
            {
              Utils.showLog(6, DecodeVideoThread.TAG, 
                "bIsFirstFrame=" + DecodeVideoThread.this.bIsFirstFrame);
              return;
            }
            DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(false);
            // A header length beyond the payload sets the size to 0, so the loop is skipped and
            // the packet is dropped undecoded.
            int nFrameSize = this.stRealMediaHeader.getMedia_length();
            if ((nFrameSize > nAVDataSize) || (nFrameSize > pAVData.length)) {
              Utils.showLog(6, DecodeVideoThread.TAG, "invalid frame length=" + nFrameSize + ",nAVDataSize=" + nAVDataSize);
              nFrameSize = 0;
            }
            Utils.showLog(6, DecodeVideoThread.TAG, "stRealMediaHeader.getStream_id()=" + this.stRealMediaHeader.getStream_id());
 
            // The loop body runs at most once, because nFrameSize is zeroed at its end.
            while (nFrameSize > 0) {
              long lTick = System.currentTimeMillis();
              int ret = FfmpegIF.DecodingNewWithStringChannel(DecodeVideoThread.this.strDecodeKey, this.instance.mainVideoMemory.out_datas, pAVData, nFrameSize, this.instance.mainVideoMemory.out_4para);

              Utils.showLog(6, DecodeVideoThread.TAG, "myDoVideoData times=" + (System.currentTimeMillis() - lTick) + "ms");

              // A failed decode sets bIsFirstFrame, so nothing more is decoded until the next
              // I-frame.
              if (ret <= 0) {
                Utils.showLog(6, DecodeVideoThread.TAG, "no activityData");
                DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(true);
                return;
              }

              if (!DecodeVideoThread.this.isRun) {
                return;
              }

              if ((this.instance.mainVideoMemory.out_4para[0] > 0) && (this.instance.mainVideoMemory.out_4para[0] > 0))
              {
                // A width or height change rebuilds the bitmap.
                if ((this.instance.mainVideoMemory.out_4para[0] != this.instance.mainVideoMemory.m_width) || (this.instance.mainVideoMemory.out_4para[1] != this.instance.mainVideoMemory.m_height))
                {
                  this.instance.mainVideoMemory.m_width = this.instance.mainVideoMemory.out_4para[0];
                  this.instance.mainVideoMemory.m_height = this.instance.mainVideoMemory.out_4para[1];
                  // RGB_565 uses 2 bytes per pixel, so 640x360 gives 460800 bytes.
                  this.instance.mainVideoMemory.bmpSizeInBytes = (this.instance.mainVideoMemory.m_width * this.instance.mainVideoMemory.m_height * 2);

                  this.instance.mainVideoMemory.bmpLast = null;
                  this.instance.mainVideoMemory.bmpLast = Bitmap.createBitmap(this.instance.mainVideoMemory.m_width, this.instance.mainVideoMemory.m_height, Bitmap.Config.RGB_565);
                }

              }

              // Pacing happens after decode and before hand-off, using the header time in ms,
              // computed as seconds times 1000 plus ms.
              DecodeVideoThread.this.sleepVideoTime(this.stRealMediaHeader.getTv_msec() + this.stRealMediaHeader.getTv_sec() * 1000L);

              if (DecodeVideoThread.this.p2pDev != null)
              {
                Utils.showLog(6, DecodeVideoThread.TAG, "myDoVideoData_updateAVListenerMoreVAInfo,did=" + DecodeVideoThread.this.strDID + ",channel=" + channel);
                DecodeVideoThread.this.p2pDev.updateAVListenerMoreVAInfo(DecodeVideoThread.this.strDID, channel, pAVData, nFrameSize, this.stRealMediaHeader.getFrametype(), this.instance.mainVideoMemory.m_width, this.instance.mainVideoMemory.m_height);

                ((Buffer) this.instance.mainVideoMemory.bmp565Buffer).rewind();

                // bmp565Buffer is rewound just above because copyPixelsFromBuffer reads from the
                // buffer's current position and advances it. Without the rewind, a later copy
                // would start where the last one ended.
                this.instance.mainVideoMemory.bmpLast.copyPixelsFromBuffer(this.instance.mainVideoMemory.bmp565Buffer);

                DecodeVideoThread.this.p2pDev.updateAVListenerMoreVFrame(DecodeVideoThread.this.strDID, channel, this.instance.mainVideoMemory.bmpLast);

                DecodeVideoThread.this.p2pDev.updateMoreDataAVInfoDate(DecodeVideoThread.this.strDID, channel, this.stRealMediaHeader.getTv_sec(), this.stRealMediaHeader.getResevered()[0], 0);
              }
              // Each frame is decoded only once
              nFrameSize = 0;
            }
          }
        }
      }
    }

    private void fourVideoData(String did, byte[] pAVData, int nAVDataSize)
    {
      // Decodes into a VideoMemory chosen per device and channel under the key "did_channel", so
      // did "AB" on channel 1 uses "AB_1". The native size query runs first so that getVideoMemory
      // can return a buffer for that width and height.
      int nFrameSize = 0;
      int[] arrayBmapSize = new int[4];
      int channel = this.stRealMediaHeader.getChannel();

      String key = "";
      key = did + "_" + channel;
      switch (this.stRealMediaHeader.getCodec_id()) {
      case 0:
      case ConstantsCore.ZWP2P_CODECID.VIDEO_H264:
        nFrameSize = this.stRealMediaHeader.getMedia_length();
        if ((nFrameSize > nAVDataSize) || (nFrameSize > pAVData.length)) {
          Utils.showLog(6, DecodeVideoThread.TAG, "invalid frame length=" + nFrameSize + ",nAVDataSize=" + nAVDataSize);
          nFrameSize = 0;
        }
        while (nFrameSize > 0) {
          FfmpegIF.DecodingSizeWithStringChannel(DecodeVideoThread.this.strDecodeKey, arrayBmapSize, pAVData, nFrameSize, this.stRealMediaHeader.getFrametype());

          VideoMemory tmp_videoMemory = this.instance.getVideoMemory(key, arrayBmapSize[0], arrayBmapSize[1]);
          // Playback, or a DID longer than five characters whose sixth character is not "N",
          // switches to the shared mainVideoMemory. Outside playback, "ABCDEX1" uses the shared
          // memory, while "ABCDEN1" and any DID of five or fewer characters keep the keyed memory.
          if ((DecodeVideoThread.this.bIsPlaybackFlag.booleanValue()) || ((DecodeVideoThread.this.strDID != null) && (DecodeVideoThread.this.strDID.length() > 5) && 
            (!"N".equals(DecodeVideoThread.this.strDID.substring(5, 6)))))
          {
            tmp_videoMemory = this.instance.mainVideoMemory;
          }
          Utils.showLog(6, DecodeVideoThread.TAG, "KEY=" + key + ",arrayBmapSize[0]=" + arrayBmapSize[0] + ",arrayBmapSize[1]=" + arrayBmapSize[1]);
          // With no memory available, bIsFirstFrame is set and the packet is dropped, so decoding
          // restarts at an I-frame.
          if (tmp_videoMemory == null) {
            Utils.showLog(6, DecodeVideoThread.TAG, "tmp_videoMemory is null");
            DecodeVideoThread.this.bIsFirstFrame = Boolean.valueOf(true);
            break;
          }if (tmp_videoMemory.out_datas == null) {
            Utils.showLog(6, DecodeVideoThread.TAG, "tmp_videoMemory.out_bmp565 is null");
          }
          // Unlike in myDoVideoData, a failed decode here leaves bIsFirstFrame unchanged, so the
          // next packet still reaches the decoder.
          if (FfmpegIF.DecodingNewWithStringChannel(DecodeVideoThread.this.strDecodeKey, tmp_videoMemory.out_datas, pAVData, nFrameSize, tmp_videoMemory.out_4para) <= 0) {
            Utils.showLog(6, DecodeVideoThread.TAG, "no activityData");
            break;
          }if (!DecodeVideoThread.this.isRun) {
            break;
          }if ((tmp_videoMemory.out_4para[0] > 0) && (tmp_videoMemory.out_4para[0] > 0) && (tmp_videoMemory.out_4para[1] > 0))
          {
            if ((tmp_videoMemory.out_4para[0] != tmp_videoMemory.m_width) || (tmp_videoMemory.out_4para[1] != tmp_videoMemory.m_height))
            {
              tmp_videoMemory.m_width = tmp_videoMemory.out_4para[0];
              tmp_videoMemory.m_height = tmp_videoMemory.out_4para[1];

              tmp_videoMemory.bmpSizeInBytes = (tmp_videoMemory.m_width * tmp_videoMemory.m_height * 2);

              tmp_videoMemory.bmpLast = Bitmap.createBitmap(tmp_videoMemory.m_width, tmp_videoMemory.m_height, Bitmap.Config.RGB_565);
            }

          }

          DecodeVideoThread.this.sleepVideoTime(this.stRealMediaHeader.getTv_msec() + this.stRealMediaHeader.getTv_sec() * 1000L);

          // The frame is pushed only when out_datas is at least bmpSizeInBytes long; otherwise the
          // bitmap keeps its last pixels and p2pDev gets nothing. The pacing above has already
          // happened either way.
          if (tmp_videoMemory.out_datas.length >= tmp_videoMemory.bmpSizeInBytes)
          {
            ((Buffer) tmp_videoMemory.bmp565Buffer).rewind();

            tmp_videoMemory.bmpLast.copyPixelsFromBuffer(tmp_videoMemory.bmp565Buffer);

            if (DecodeVideoThread.this.p2pDev != null)
            {
              Utils.showLog(6, TAG, "updateAVListenerMoreVAInfo,did=" + did + ",channel=" + channel);
              DecodeVideoThread.this.p2pDev.updateAVListenerMoreVAInfo(did, channel, pAVData, nFrameSize, this.stRealMediaHeader.getFrametype(), tmp_videoMemory.m_width, tmp_videoMemory.m_height);

              DecodeVideoThread.this.p2pDev.updateAVListenerMoreVFrame(did, channel, tmp_videoMemory.bmpLast);

              DecodeVideoThread.this.p2pDev.updateMoreDataAVInfoDate(did, channel, this.stRealMediaHeader.getTv_sec(), this.stRealMediaHeader.getResevered()[0], 0);
            }

          }
          // Each frame is decoded only once
          nFrameSize = 0;
        }

      }
    }
  }
}
