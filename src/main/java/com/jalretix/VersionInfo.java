/*
 * Serializable version record with string id and name and an int array.
 */
package com.jalretix;

import java.io.Serializable;

public class VersionInfo  implements Serializable{

	private static final long serialVersionUID = 3913219885268219977L;
	public String mId;
	public String mName;
	public int[] mVersionId;
	
}
