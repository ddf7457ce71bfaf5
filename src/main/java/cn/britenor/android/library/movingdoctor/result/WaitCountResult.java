/*
 * Binds BaseResult's type argument to a single WaitCount, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class WaitCountResult extends BaseResult<WaitCount> {
}
