/*
 * Reads files into Base64 text and manages the app's folders under teldaZa/hsk4 on external
 * storage. It builds paths for community audio and a default voice file, creates the folders they
 * need, and marks a folder with a .nomedia file. Deletion works bottom-up: deleteDirectoryInFile
 * empties a folder through deleteDir, which handles children before removing each entry with
 * deleteFile. deleteFile renames an entry to a timestamped name before deleting it.
 * setCommunityPlayAddress uses this clearing to keep the community folder small.
 */
package com.teldaza.hellohsk.utils;

import android.os.Environment;

import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Name of the empty marker file that tells the Android media scanner to skip a folder.
     */
    private static final String NOMEDIA = ".nomedia";

    /**
     * 读取音频字节并转化为base64编码
     *
     * @param path
     * @return
     */
    public String reserveBase64(String path) {
        // Returns an empty string when reading fails instead of throwing.
        String base64 = "";
        try {
            base64 = getContent(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 读取文件内容并返回base64编码
     *
     * @param filePath
     * @return
     */
    public String getContent(String filePath) throws IOException {
        // Reads the whole file into memory in 1 KB chunks, then encodes all the bytes at once; a
        // missing file throws from the FileInputStream constructor.
        File file = new File(filePath);
        FileInputStream fi = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] temp = new byte[1024];
        int size = 0;
        try {
            while ((size = fi.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
        } finally {
            fi.close();
        }
        byte[] bytes = out.toByteArray();
        String base64Str = Base64.encode(bytes);
        Logger.d("bytes size got is:" + base64Str);
        Logger.d("bytes size got is:" + base64Str.length());
        return base64Str;
    }

    public void createNoMediaFile(String destination) {
        if (destination == null) {
            // A null destination falls back to the teldaZa/hsk4 folder on external storage.
            StringBuffer strBuff = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
            strBuff.append("/hsChinese/hsk4/").append(File.separator);
            destination = strBuff.toString();
        }
        File nomedia = new File(destination, NOMEDIA);
        Logger.e("createNoMediaFile path", "" + nomedia.getAbsolutePath());
        if (!nomedia.exists()) {
            try {
                // Parent folders are created first so createNewFile does not fail on a missing
                // directory.
                nomedia.getParentFile().mkdirs();
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return play community voice address
     */
    public static File setCommunityPlayAddress(String fileName) {
        // Returns the path for fileName.mp3 in the community folder without creating the file. If
        // that file is not there yet and FileSizeUtils.getFileSizesFormatMB reports more than 2
        // for the folder, the folder's contents are cleared first.
        StringBuffer strBuff = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
        strBuff.append("/hsChinese/hsk4/").append("community/");
        File file = new File(strBuff.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        File playFile = new File(file, fileName + ".mp3");

        if (!playFile.exists()) {
            if (FileSizeUtils.getFileSizesFormatMB(file) > 2) {
                deleteDirectoryInFile(file);
            }
        }
        return playFile;
    }

    /**
     * 逐级删除目录下的文件
     *
     * @param dir
     */

    public static boolean deleteDirectoryInFile(File dir) {
        // Deletes every child through deleteDir but keeps dir itself. It returns false at the
        // first child that cannot be deleted, leaving the rest, and returns true without changes
        // when dir is not a directory.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // 递归删除目录中的子目录和文件
            for (int i = 0; i < children.length; i++) {
                File f = new File(dir, children[i]);
                boolean success = deleteDir(f);
                if (!success) {
                    return false;
                }
            }
        }
        // 目录本身保留
        return true;
    }

    /**
     * 重命名非空临时文件
     *
     * @param file
     * @param localFile
     * @return
     */
    public static String fileRename(File file, File localFile) {
        // Returns localFile's path whether or not renameTo succeeded.
        file.renameTo(localFile);
        return localFile.getAbsolutePath();
    }

    /**
     * 递归删除目录
     * 先使用文件重命名，然后删除，避免文件占用
     *
     * @param dir
     * @return
     */
    public static boolean deleteDir(File dir) {
        // A null argument returns false.
        if (dir == null) {
            return false;
        }
        boolean result = false;
        // Children are deleted first so a directory is empty when deleteFile removes it; the first
        // failure stops the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return result;
                }
            }
        }
        result = deleteFile(dir);
        return result;
    }

    /**
     * 通过重命名的方式删除文件
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        boolean result = false;
        // The entry is renamed to its path plus the current millisecond time, and that new name is
        // deleted; if the rename fails, the new name does not exist and delete returns false.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        result = to.delete();
        return result;
    }

    /**
     * 获取通用语音文件
     *
     * @return
     */
    public static File getVoiceFile() {
        // Creates the voice folder if needed and returns the default.mp3 path inside it without
        // creating the file.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hsChinese/hsk4/voice/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File playFile = new File(file, "default.mp3");
        return playFile;
    }

    public static boolean isExitsSdcard() {

        // True only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))

            return true;

        else
            return false;

    }

}
