/*
 * Fixes BaseResult's payload type to one AddRemindPatient, so getData needs no cast.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.AddRemindPatient;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class AddRemindPatientResult extends BaseResult<AddRemindPatient> {
}
