/*
 * Declares an uploader that sends a user usage mark for a user and selfie verify record with
 * access info, after timeouts for connecting and reading are set.
 */
package com.zaltevio.face.videorecordersdk;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserUsageMarkType;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploading user usage mark
 */
public interface UserUsageMarkUploaderIf {
	
	public void setTimeout(long connectTimeout, long readTimeout);
	/**
	 * Upload a user usage mark.
	 */
	public void upload(AccessInfo accessInfo, String userId, String selfieVerifyRecordId, 
			UserUsageMarkType userUsageMarkType, byte[] userUsageMarkContent) throws IOException, FileNotFoundException ;
}
