/*
 * Fixes BaseResult's type argument to one Reservation, giving callers a concrete result type.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.Reservation;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

public class ReservationResult extends BaseResult<Reservation> {
}
