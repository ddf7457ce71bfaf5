/*
 * Fixes BaseResult's type argument to a list of VIPPatient, giving callers one concrete result
 * type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.VIPPatient;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class VIPPatientResult extends BaseResult<List<VIPPatient>> {
}
