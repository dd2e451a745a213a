/*
 * Serializable subject record holding only a string id and name.
 */
package com.jalretix;

import java.io.Serializable;

public class SubjectInfo  implements Serializable{

	private static final long serialVersionUID = -530809181115173870L;
	public String mId;
	public String mName;
}
