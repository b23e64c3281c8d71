package com.evsatro.common.tools.file;

import com.evsatro.common.tools.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileTools {

	private FileTools(){}
	
	/**
	 * File buffered size.
	 */
	private final static int BUFFERED_SIZE = 10240;
	
	/**
	 * Get java default charset.
	 */
	public static Charset getDefaultCharset(){
		return Charset.defaultCharset();
	}
	
	/**
	 * Get Local file charset.
	 */
	public static String getLocalFileCharset(){
		return System.getProperty("file.encoding");
	}
	
	/**
   * UTF-8 Charset.
   */
  public static Charset getUtf8Charset(){
  	// Always UTF-8, whatever the platform default.
  	return Charset.forName("UTF-8");
  }
	
	/**
	 * Delete a file.
	 * Default deleted file direct.
	 */
	public static boolean delFile(String fileName){
		return delFile(fileName, true);
	}
	
	/**
	 * Delete a file.
	 * @param isDelCurDir Delete file direct or not?
	 */
	public static boolean delFile(String fileName, boolean isDelCurDir){
		if(Tools.isEmpty(fileName)){
			return false;
		} else {
			return delFile(new File(fileName), isDelCurDir);
		}
	}
	
	/**
	 * Delete a file.
	 * Default deleted file direct.
	 */
	public static boolean delFile(File file){
		return delFile(file, true);
	}
	
	/**
	 * Delete a file.
	 */
	public static boolean delFile(File file, boolean isDelCurDir){
		if(Tools.isEmpty(file)){
			return false;
		} else {
			return delFile0(file, isDelCurDir);
		}
	}
	
	/**
	 * Delete a file.
	 */
	private static boolean delFile0(File file, boolean isDelCurDir){
		
		// Stays true for an empty directory, so it is removed when isDelCurDir is set.
		boolean isDelete = true;
		if(file.isFile()){
			isDelete = file.delete();
		} else {
			// listFiles returns null for a path that does not exist, which reports failure.
			File[] fileList=file.listFiles();
			if(fileList == null){
				return false;
			}
			// Stops at the first entry that fails to delete.
			for (int i=0; i<fileList.length && isDelete;i++){
				File file0=fileList[i];
				if (file0.isDirectory()){
					isDelete = delFile0(file0, true);
				} else {
					isDelete = file0.delete();
				}
			}
			// When isDelCurDir is false the result reflects only the deletion of the children.
			if(isDelete && isDelCurDir){
				isDelete = file.delete();
			}
		}
		return isDelete;
	}
	
	/**
	 * Get the list of all files under the folder.
	 */
	public static List<String> getFileList(String filePath) {
		List<String> fileList=new ArrayList<String>();
		if(new File(filePath).exists()){
			fileList0(new File(filePath), fileList);
		}
		return fileList ;
	}
	
	/**
	 * Get the list of all files under the folder.
	 */
	private static void fileList0(File file, List<String> fileList){
		if(file.isFile()){
			fileList.add(file.getAbsolutePath());
		} else {
			File[] fileListTemp=file.listFiles();
			// The directory itself is listed before its contents.
			fileList.add(file.getAbsolutePath());
			for (int i=0; i < fileListTemp.length; i++){
				File file0 = fileListTemp[i];
				if(file0.isDirectory()){
					fileList0(file0, fileList);
				} else {
					fileList.add(file0.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Check file exists.
	 */
	public static boolean isFile(String fileName){
		return Tools.isEmpty(fileName) ? false : new File(fileName).isFile();
	}
	
	/**
	 * Check directory exists.
	 */
	public static boolean isDirectory(String path){
		return Tools.isEmpty(path) ? false : new File(path).isDirectory();
	}
	
	/**
	 * Build directory by File(fileName).parent.
	 */
	public static boolean buildFilePath(File file){
		// A file with no parent directory gets null here and lives in the current directory,
		// so nothing needs to be built.
		return Tools.isEmpty(file) ? false : (file.getParentFile() == null || buildDirPath(file.getParentFile()));
	}
	
	/**
	 * Build directory.
	 */
	public static boolean buildDirPath(String directory){
		return Tools.isEmpty(directory) ? false : buildDirPath(new File(directory));
	}
	
	/**
	 * Build directory.
	 */
	public static boolean buildDirPath(File directory){
		if(Tools.isEmpty(directory)){
			return false;
		} else {
			if(directory.isDirectory()){
				return true;
			} else {
				return directory.mkdirs();
			}
		}
	}
	
	/**
	 * Build a file.
	 */
	public static boolean createNewFile(String fileName){
		
		boolean isBuild = false;
		if(!Tools.isEmpty(fileName)){
			// An existing file counts as created and is later overwritten.
			if(isFile(fileName)){
				isBuild = true;
			} else {
				File file = new File(fileName);
				
				if(buildFilePath(file)){
					try {
						isBuild = file.createNewFile();
					} catch (IOException ie){
						// The checked IOException is rethrown unchecked.
						throw new UnsupportedOperationException("Create file'" + fileName + "' failed. ERROR:" + ie.toString());
					}
				}
			}
		}
		
		return isBuild;
		
	}
	
	/**
	 * copy file.
	 */
	public static void copy(String srcFile, String tarFile)throws IOException {
		
		if(!isFile(srcFile)){
			throw new IOException("Not found file: '" + srcFile + "'.");
		} else {
			if (createNewFile(tarFile) == false){
				throw new IOException("Create file failed. file name '" + tarFile + "'.");
			} else {

				FileInputStream  fis = null;
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos =null;

				try {
					File file = new File(srcFile);
					fis = new FileInputStream(file);
					bis = new BufferedInputStream(fis);
					fos = new FileOutputStream(tarFile);
					bos = new BufferedOutputStream(fos);

					long srcFileLength = file.length();
					int readBytes = 0;
					long count = 0;
					byte[] data = new byte[BUFFERED_SIZE];

					// Loops on the length taken before copying; if the source shrinks, read
					// returns -1 and copyOf fails, which is rethrown as IOException.
					while(count<srcFileLength){

						readBytes = bis.read(data);
						// A short read writes only the bytes actually read.
						bos.write(readBytes==BUFFERED_SIZE?data : Arrays.copyOf(data, readBytes));
						count = (count+readBytes);

					}

				} catch (Exception e) {
					throw new IOException(e);
				} finally {
					// Buffered wrappers close first so buffered output is flushed before the file
					// stream closes.
					closeStream(bis);
					closeStream(fis);
					closeStream(bos);
					closeStream(fos);
				}
			}
		}
	}
	
	/**
	 * Close data stream.
	 */
	public static boolean closeStream(Closeable stream){
		if (stream != null){
			try {
				stream.close();
			} catch (IOException ie) {
				// A close failure throws, so later streams in the same finally block are left
				// open.
				throw new UnsupportedOperationException("Data stream close failed. ERROR:" + ie.toString());
			}
		}
		return true;
	}
	

	
}
