/*
 * Records MP3 audio to a new voice file and reports progress through the supplied Handler.
 * Messages with arg1 0 carry a volume level in what, about every 100ms. Messages with arg1 1 carry
 * elapsed whole seconds from a once-per-second timer task. setCopies must be given a nonzero value
 * before startRecording, and the recording then runs until stopRecoding keeps the file or
 * discardRecording deletes it. Both of those clear the recording flag, which ends the polling
 * thread.
 */
package com.teldaza.hellohsk.custom.mp3recorder;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

    MP3Recorder recorder;
    private File file = null;

    private boolean isRecording = false;
    /**
     * One Timer serves every recording. Each start schedules a new TimerTime, and each stop or
     * discard cancels only that task.
     */
    private Timer timer = new Timer();
    private TimerTime task;
    private int timeLength;
    private int copies;
    private long startTime;
    private Handler handler;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording() {
        file = null;
        try {
            file = FileUtils.getVoiceFile();
            recorder = new MP3Recorder(file);
            isRecording = true;
            // Splits the volume range into levels: with copies 5, perLength is 400, so a volume of
            // 1000 is reported as level 2. A copies value of 0 makes this division throw.
            final int perLength = 2000 / copies;
            recorder.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends once stop or discard clears isRecording.
                        while (isRecording) {
                            Message message = new Message();
                            message.arg1 = 0;
                            message.what = recorder.getVolume() / perLength;
                            handler.sendMessage(message);
                            SystemClock.sleep(100);
                        }
                    } catch (Exception e) {
                        Log.e("voice", e.toString());
                    }
                }
            }).start();
            startTime = new Date().getTime();
            Log.d("voice", "start voice recording to file:" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            isRecording = false;
            return null;
        }
        timeLength = 0;
        task = new TimerTime();
        timer.schedule(task, 1000, 1000);
        return file == null ? null : file.getAbsolutePath();
    }

    public void discardRecording() {
        if (recorder != null) {
            // Stop failures are only printed, and isRecording is still cleared afterwards.
            try {
                task.cancel();
                recorder.stop();
                recorder = null;
                if (file != null && file.exists() && !file.isDirectory()) {
                    FileUtils.deleteFile(file);
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }catch (RuntimeException re) {
                re.printStackTrace();
            }

            isRecording = false;
        }
    }

    public long stopRecoding() {
        long seconds = 0;
        if (recorder != null) {
            isRecording = false;
            task.cancel();
            recorder.stop();
            recorder = null;
            if (file != null && file.exists() && file.isFile()) {
                // An empty file is deleted and 0 is returned. A missing file returns -1011, and
                // having no recorder returns 0.
                if (file.length() == 0) {
                    FileUtils.deleteFile(file);
                } else {
                    // The duration comes from wall-clock time since start, truncated to whole
                    // seconds, not from the timer's count.
                    seconds = (new Date().getTime() - startTime) / 1000;
                    Logger.d("voice recording finished. seconds:" + seconds + " file length:" + file.length());
                }
            } else {
                return -1011;
            }
        }
        return seconds;
    }

    public String getVoiceFilePath() {
        // Requires an earlier startRecording, because file is null before that.
        return file.getAbsolutePath();
    }

    public File getFile() {
        return file;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    private class TimerTime extends TimerTask {

        @Override
        public void run() {
            if (isRecording) {
                // Counts only while recording, so a tick that runs after a stop sends nothing.
                timeLength++;
                Message message = new Message();
                message.arg1 = 1;
                message.what = timeLength;
                handler.sendMessage(message);
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

}
