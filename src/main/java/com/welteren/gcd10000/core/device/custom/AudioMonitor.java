/*
 * Adds a microphone level probe to the monitor view. setStartTalk(true) starts a thread that runs
 * while the flag stays true. Every 20 ms it reads 8 kHz mono 16-bit PCM into a buffer sized by
 * getMinBufferSize and logs the sum of squared bytes divided by the count read. Setting the flag
 * to false ends the loop, and the same thread then stops and releases the recorder. Each call with
 * true starts a new thread with its own recorder.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;

public abstract class AudioMonitor extends BaseMonitor {


    public AudioMonitor(Context context) {
        super(context);
    }

    public AudioMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private byte[] buffer;
    private boolean isStartTalk = false;

    public void setStartTalk(boolean isStartTalk){
        this.isStartTalk = isStartTalk;
        if(isStartTalk){
            init();
        }
    }

    private void init() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean first = true;
                AudioRecord record = null;

                while(isStartTalk){


                    try {
                        Thread.sleep(20);
                        if(first){
                            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                            buffer = new byte[bufferSize];
                            // The recorder and buffer are created once, on the first pass, and
                            // reused on later passes.
                            first = false;
                        }

                        record.startRecording();
                        int bufferReadResult = record.read(buffer, 0, buffer.length);

                        int v = 0;
                        for (int i = 0; i < buffer.length; i++) {
                            // Squares each signed byte rather than each 16-bit sample. For
                            // example, bytes 3 and -4 add 9 + 16 = 25.
                            v += buffer[i] * buffer[i];
                        }
                        // Divides by the bytes actually read. A return of 0 gives Infinity or NaN,
                        // and a negative error code gives a negative level.
                        float n = (float) v / bufferReadResult;
                        Log.e("TAG", "音量现在大小---->>>" + n);




                    }  catch (Exception e) {
                    }
                }
                // Runs once the flag goes false, so the recorder is freed on the thread that used
                // it.
                releaseAudio(record);

            }
        }).start();
    }

    private void releaseAudio(AudioRecord record) {
        if(record != null){
            try {
                // stop() can throw IllegalStateException if recording never started. The exception
                // is swallowed so that release() still runs.
                record.stop();
            } catch (IllegalStateException e) {
            }
            record.release();
        }
    }

}
