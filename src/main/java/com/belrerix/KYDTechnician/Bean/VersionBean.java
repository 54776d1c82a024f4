/*
 * Holds a version-check response: an int code plus a version string with its URL.
 */
package com.belrerix.KYDTechnician.Bean;

public class VersionBean {
	public int code;
	public Version version;
	public class Version{
		public String  version;
		public String url;
	}

}
