/*
 * Binds BaseResult's type argument to a single ScheduleDetail, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.ScheduleDetail;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class ScheduleDetailResult extends BaseResult<ScheduleDetail> {
}
