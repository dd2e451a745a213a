/*
 * Serializable pair of a subject id string and a version id string.
 */
package com.jalretix;

import java.io.Serializable;

public class VersionSubjectInfo  implements Serializable{
	private static final long serialVersionUID = -5103500114777631665L;
	public String mSubjectId;
	public String mVersionId;

}
