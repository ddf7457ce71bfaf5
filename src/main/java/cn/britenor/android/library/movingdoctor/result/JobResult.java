/*
 * Fixes BaseResult's payload type to a list of Job entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Job;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class JobResult extends BaseResult<List<Job>> {
}
