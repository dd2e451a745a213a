/*
 * Plain string fields for a list request. toString joins them with no separators between pairs and
 * leaves out picSize.
 */
package com.jalretix;

public class RequestListInfo {
	public String gradeId;
	public String subjectId;
	public String versionId;
	public String pagerId;
	public String pagerSize;
	public String picSize;
@Override
	public String toString() {
		return "gradeId=" + gradeId + "subjectId=" + subjectId + "versionId="
				+ versionId + "page=" + pagerId + "pagesize=" + pagerSize;
	}
}
