/*
 * Serializable record for one weekly list entry. Every value, including the time and state fields,
 * is stored as a String.
 */
package com.jalretix;

import java.io.Serializable;

public class WeeklyListInfo   implements Serializable{
	public String grade;
	public String subject;
	public String version;
	public String period;
	public String qici;
	public String year;
	public String thumb;
	public String updateTime;
	public String readState;
	public String id;
	public String systemTime;
	public String tiemMain;
}
