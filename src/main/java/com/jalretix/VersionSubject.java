/*
 * Serializable grade, subject and version strings, with isBooked starting as "false".
 */
package com.jalretix;

import java.io.Serializable;

public class VersionSubject  implements Serializable{
	public  String isBooked="false";
	public String mGrade;
	
	public String mSubject;
	public String mVersion;

}
