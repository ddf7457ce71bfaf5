/*
 * Binds BaseResult's type argument to a single Profile as a concrete class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Profile;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class ProfileResult extends BaseResult<Profile> {
}
