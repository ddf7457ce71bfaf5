/*
 * Specializes BaseResult to a list of PatientBookList entries, so callers can name this
 * list-shaped result by one class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.PatientBookList;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class PatientBookListResult extends BaseResult<List<PatientBookList>> {
}
