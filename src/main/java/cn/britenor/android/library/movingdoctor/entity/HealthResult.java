/*
 * Binds BaseResult to HealthList and adds no members of its own.
 */
package cn.britenor.android.library.movingdoctor.entity;

import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class HealthResult extends BaseResult<HealthList> {

}
