/*
 * Serializable holder for arrays of grade, subject and version records, a list of version-subject
 * records, string-keyed maps to each record type, and integer-keyed lists of version-subjects. No
 * code here fills these fields; the maps start empty and the arrays and list start null.
 */
package com.jalretix;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigList  implements Serializable{

	public GradeInfo[] mGrades;
	public SubjectInfo[] mSubjects;
	public VersionInfo[] mVersions;
	public List<VersionSubject> mVersionSubjects;
	public HashMap<String,GradeInfo> mGradeHashMap=new HashMap<String, GradeInfo>();
	public HashMap<String, SubjectInfo> mSubjectHashMap=new HashMap<String, SubjectInfo>();
	public HashMap<String, VersionInfo> mVersionHashMap=new HashMap<String, VersionInfo>();
	
	public Map<Integer,List<VersionSubject>> mVersionSubjectHashMap =new HashMap<Integer, List<VersionSubject>>();
	
}
