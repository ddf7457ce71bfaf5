/*
 * Fixes BaseResult's payload type to a list of Invite entries.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Invite;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class InviteResult extends BaseResult<List<Invite>> {
}
