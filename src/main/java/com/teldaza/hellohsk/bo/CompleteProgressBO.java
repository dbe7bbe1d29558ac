/*
 * Queries the completion-progress records that match a template object, opening a database helper
 * for that one query and closing it before returning the list.
 */
package com.teldaza.hellohsk.bo;

import android.content.Context;

import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.pojo.CompleteProgress;

import java.util.List;

public class CompleteProgressBO {

	public static List<CompleteProgress> queryCPList(CompleteProgress info,
			Context context) {
		CompleteProgressDBHelper cpHelper = new CompleteProgressDBHelper(
				context);
		cpHelper.open();
		List<CompleteProgress> cpList = cpHelper.queryList(info);
		cpHelper.close();
		return cpList;
	}

}
