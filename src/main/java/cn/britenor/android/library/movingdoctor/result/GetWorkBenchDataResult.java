/*
 * Fixes BaseResult's payload type to a single GetWorkBenchData object.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class GetWorkBenchDataResult extends BaseResult<GetWorkBenchData> {
}
