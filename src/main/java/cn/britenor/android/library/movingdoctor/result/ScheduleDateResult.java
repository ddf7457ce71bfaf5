/*
 * Specializes BaseResult to a list of ScheduleDate entries, so callers can name this list-shaped
 * result by one class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.ScheduleDate;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class ScheduleDateResult extends BaseResult<List<ScheduleDate>> {
}
