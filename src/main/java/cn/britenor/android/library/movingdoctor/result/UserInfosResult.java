/*
 * Fixes BaseResult's type argument to a list of UserInfo, giving callers one concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.UserInfo;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class UserInfosResult extends BaseResult<List<UserInfo>> {
}
