/*
 * Fixes BaseResult's payload type to a list of HealthList rows.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.HealthList;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class HealthListResult extends BaseResult<List<HealthList>> {
}
