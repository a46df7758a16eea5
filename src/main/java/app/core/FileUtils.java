/*
 * Provides static file helpers that delete a directory tree, compute or check an MD5 digest, and
 * read a file as bytes or text. Each helper returns false or null on failure instead of throwing.
 * Instances also serve as a ToggleSwitchView state listener. The view installs one bound to
 * itself, and each turn-on or turn-off callback moves that view into the matching resting state
 * with an animation.
 */
package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Description Callback of ToggleSwitchView turning on or turning off
 */
public final class FileUtils implements ToggleSwitchView.OnStateChangedListener {

	private ToggleSwitchView view;

	/**
	 * ToggleSwitchView uses this constructor to bind the listener to itself. The public
	 * no-argument constructor leaves view null, so such an instance must not be registered on a
	 * view.
	 */
	FileUtils(ToggleSwitchView view) {
		this.view = view;
	}

	public FileUtils() {
	}

	@Override
	public void onTurnOn(ToggleSwitchView toggle) {
		// 4 and 1 are ToggleSwitchView's resting on and resting off state values.
		view.transitionTo(4);
	}

	@Override
	public void onTurnOff(ToggleSwitchView toggle) {
		view.transitionTo(1);
	}


    /** 
     * 删除整个文件夹 
     *  
     * @param folderPath 
     *            文件夹完整绝对路径 
     */  
    public static boolean deleteDirectory(String folderPath) {  
        File dir = new File(folderPath);
        if (dir.exists() && dir.isDirectory()) {
            // Children go first: files are deleted directly and subdirectories recursively. The
            // first failure stops the walk and returns false, leaving the rest in place.
            for (String fileName : dir.list()) {
                File file = new File(dir, fileName);
                if (file.isFile() && !file.delete()) {
                    return false;
                }
                if (file.isDirectory() && !deleteDirectory(file.getPath())) {
                    return false;
                }
            }
            // The directory itself can be removed only once it is empty.
            return dir.delete();
        }
        // A missing path or a plain file returns false.
        return false;
    }

	/**
	 * 校验文件的MD5码
	 */
	public static boolean checkFileMd5(String filePath, String md5) {
		File file = new File(filePath);
		// A missing file fails the check without being hashed.
		if(!file.exists()) {
			return false;
		}
		String fileMd5 = computeFileMd5(file);
		// md5 must not be null. A failed computation yields null, which compares unequal.
		// Both the unpadded form and the zero-padded 32-character form are accepted.
		return md5.equalsIgnoreCase(fileMd5) || (fileMd5 != null
				&& md5.equalsIgnoreCase(String.format("%32s", fileMd5).replace(' ', '0')));
	}

	/**
	 * 计算文件MD5码
	 */
	public static String computeFileMd5(File file) {
		FileInputStream in = null;
		FileChannel ch = null;
		try {
			in = new FileInputStream(file);
			ch = in.getChannel();
			// The whole file is memory-mapped read-only and fed to the digest in a single update.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(byteBuffer);
			// BigInteger drops leading zeros, so a digest starting with 0x0a gives 31 hex
			// characters. checkFileMd5 also accepts the zero-padded 32-character form.
			return new BigInteger(1, messageDigest.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unreadable file or an unavailable algorithm, returns null.
			return null;
		} finally {
			try {
				if (ch != null) {
					ch.close();
				}
			} catch (Exception e) {
			}

			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * 读指定文件,得到字节数组
	 */
	public static byte[] readFileBytes(String filename) {
		File file = new File(filename);
		// Missing paths and directories return null.
		if (!file.exists()) {
			return null;
		}
		if (!file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(filename);
			// 将整个文件读取
			byte[] buffer = new byte[(int) file.length()];
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop keeps filling from offset until
			// the buffer is full or read returns no more data. If the file shrinks, the tail of
			// the buffer stays zero.
			while (offset < buffer.length
					&& (numRead = is.read(buffer, offset, buffer.length
							- offset)) > 0) {
				offset += numRead;
			}
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * 读取本地文本文件
	 */
	public static StringBuffer readTextFile(String fileName) {
		BufferedReader reader = null;
		FileInputStream in = null;
		try {
			StringBuffer sb = new StringBuffer();
			in = new FileInputStream(fileName);
			reader = new BufferedReader(new InputStreamReader(in));
			String tmp = null;
			// Each line gets a trailing "\n", so a file without a final newline gains one and CRLF
			// endings become LF.
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp).append("\n");
			}

			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached only after an exception was caught.
		return null;
	}
}
