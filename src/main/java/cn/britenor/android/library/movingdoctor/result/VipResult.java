/*
 * Fixes BaseResult's type argument to a list of Vip, giving callers one concrete type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Vip;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class VipResult extends BaseResult<List<Vip>> {
}
