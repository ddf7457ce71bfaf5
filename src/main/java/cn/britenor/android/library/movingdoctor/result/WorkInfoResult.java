/*
 * Binds BaseResult's type argument to a single WorkInfo, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.WorkInfo;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class WorkInfoResult extends BaseResult<WorkInfo> {
}
