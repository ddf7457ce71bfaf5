/*
 * Binds BaseResult's type argument to a single User as a concrete class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.User;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class UserResult extends BaseResult<User> {
}
