/*
 * Fixes BaseResult's type argument to a list of VipApply, giving callers one concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.VipApply;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class VipApplyResult extends BaseResult<List<VipApply>> {
}
