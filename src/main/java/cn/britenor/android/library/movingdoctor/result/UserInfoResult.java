/*
 * Binds BaseResult's type argument to a single UserInfo, yielding a concrete result class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class UserInfoResult extends BaseResult<UserInfo> {
}
