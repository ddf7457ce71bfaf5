/*
 * Fixes BaseResult's type argument to a list of SystemMsg, giving callers one concrete result
 * type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.SystemMsg;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class SystemMsgResult extends BaseResult<List<SystemMsg>> {
}
