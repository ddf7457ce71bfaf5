/*
 * Binds BaseResult's type argument to a single PatientBook, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.PatientBook;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class PatientBookResult extends BaseResult<PatientBook> {
}
