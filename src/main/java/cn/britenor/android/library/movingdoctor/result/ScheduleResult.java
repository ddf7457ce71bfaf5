/*
 * Fixes BaseResult's type argument to a list of Schedule, giving callers one concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Schedule;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class ScheduleResult extends BaseResult<List<Schedule>> {
}
