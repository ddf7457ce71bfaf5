/*
 * Specializes BaseResult to a list of PriceTemplate entries, so callers can name this list-shaped
 * result by one class.
 */
package cn.britenor.android.library.movingdoctor.result;

import cn.britenor.android.library.movingdoctor.entity.PriceTemplate;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;

import java.util.List;

public class PriceTemplateResult extends BaseResult<List<PriceTemplate>> {
}
