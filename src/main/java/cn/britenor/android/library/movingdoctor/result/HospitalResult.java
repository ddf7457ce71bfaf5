/*
 * Fixes BaseResult's payload type to a list of Hospital entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Hospital;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class HospitalResult extends BaseResult<List<Hospital>> {
}
