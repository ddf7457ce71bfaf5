/*
 * Fixes BaseResult's type argument to one UserStatus, giving callers a concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.UserStatus;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class UserStatusResult extends BaseResult<UserStatus> {
}
