package com.zaltevio.face.utilities.datatype;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;

/**
 * The user being verified and the access credentials of the app. Citizen id and name are not set
 * by the liveness-only flow and stay null.
 */
public class UserInfo {
	private String userId;
	private String citizenId;
	private String userName;
	private AccessInfo accessInfo;

	public UserInfo(String userId, AccessInfo accessInfo) {
		this.userId = userId;
		this.accessInfo = accessInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getCitizenId() {
		return citizenId;
	}

	public String getUserName() {
		return userName;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}
}
