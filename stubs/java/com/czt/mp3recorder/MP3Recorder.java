/* Stand-in for MP3Recorder (a microphone: a device). It records silence into the file while started. */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private FileOutputStream out;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        out = new FileOutputStream(file);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00 });
    }

    public int getVolume() {
        return 0;
    }

    public void stop() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
