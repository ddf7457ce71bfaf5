/*
 * Specializes BaseResult to a list of RemindPatient entries, so callers can name this list-shaped
 * result by one class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class RemindPatientResult extends BaseResult<List<RemindPatient>> {
}
