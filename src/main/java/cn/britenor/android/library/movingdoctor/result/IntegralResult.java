/*
 * Fixes BaseResult's payload type to a list of Integral entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Integral;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class IntegralResult extends BaseResult<List<Integral>> {
}
