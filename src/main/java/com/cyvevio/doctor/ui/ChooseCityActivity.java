/*
 * Lets the user pick a city, or a district, within the province passed in as extras, and then a
 * hospital. The list comes from the bundled CityJson.json and DistrictJson.json files. When
 * isDirectly is set, the list shows the districts of the province's cities, or only the region's
 * own entry for the two special-administrative-region names. Otherwise it shows the province's
 * cities. Tapping a row opens ChooseHospitalActivity_ for a result. A result code of 7 is passed
 * back to this screen's caller, and this screen then closes.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.City;
import cn.britenor.android.library.movingdoctor.entity.District;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChooseCityListViewAdapter;
import com.cyvevio.doctor.adapter.ChooseDistrictListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.choose_city)
public class ChooseCityActivity extends BaseActivity
{
	@ViewById
	ListView lv_city;
	@ViewById
	TextView tv_title, tv_back;
	@Extra
	String ProName;
	@Extra
	int provinceId;
	@Extra
	boolean isDirectly;
	/**
	 * The city adapter and list back the non-direct mode, and the district ones back the direct
	 * mode. itemClick reads whichever list matches the current isDirectly value.
	 */
	private ChooseCityListViewAdapter adapter = null;
	private List<City> list = null;
	private ChooseDistrictListViewAdapter adapterDistrict = null;
	private List<District> listDistrict = null;
	/**
	 * 城市的id
	 */
	private int cityId = -1;
	private String cityName = "";

	/**
	 * 保存在点击列表时选中的id，返回给上一个界面用
	 */
	private int chooseCityId = -1;
	/**
	 * Set only in district mode, so it stays -1 after a city-mode pick.
	 */
	private int countyId = -1;

	@AfterViews
	void init()
	{
		tv_title.setText(ProName);
		list = new ArrayList<City>();
		listDistrict = new ArrayList<District>();

		// Runs after both lists exist, because getData appends to them.
		getData();
	}

	@Click(R.id.tv_back)
	void click(final View view)
	{
		switch (view.getId())
		{
			case R.id.tv_back:
				finish();
				break;
		}
	}

	/**
	 * 通过省份id，从JSON文件查找数据填充数组
	 */
	@SuppressWarnings("unchecked")
	private void getData()
	{
		if (isDirectly)
		{
			/** 直辖市或特别行政区：直辖市显示市区，特别行政区显示自身 **/
			String cityJson = Tools.getFileContent("CityJson.json", this);
			// Parses the whole city file, then filters it by province or name in the loop below.
			List<City> tempList = Tools.getGson().fromJson(cityJson,
					new TypeToken<List<City>>()
					{
					}.getType());
			for (final City city : tempList)
			{
				// The region-name check does not depend on the loop variable, so every city takes
				// the same branch.
				if (!ProName.equals("澳门特别行政区")
						&& !ProName.equals("香港特别行政区"))
				{
					/** 如果不是特别行政区，在列表显示市区数据 **/
					if (city.getProID() == provinceId)
					{
						// 从其他有区的城市，选择市区，应该直接显示市下面的区，跳过显示市
						String districtJson = Tools.getFileContent(
								"DistrictJson.json", this);
						// The district file is read and parsed again for each city whose ProID
						// matches.
						List<District> tempList2 = Tools.getGson().fromJson(
								districtJson,
								new TypeToken<List<District>>()
								{
								}.getType());
						for (District district : tempList2)
						{
							if (district.getCityID() == city.getCityID())
							{
								// When several cities match, the last matching city's id and name
								// remain.
								cityId = city.getCityID();
								cityName = city.getCityName();
								// 重新调用
								adapterDistrict = new ChooseDistrictListViewAdapter(
										this,
										R.layout.choose_district_list_item,
										listDistrict);
								lv_city.setAdapter(adapterDistrict);
								listDistrict.add(district);
							}
						}
					}
				}
				else
				/** 为特别行政区，只在列表显示特别行政区数据 **/
				{
					if (city.getCityName().equals(ProName))
					{
						list.add(city);
						adapter = new ChooseCityListViewAdapter(this,
								R.layout.choose_city_list_item, list);
						lv_city.setAdapter(adapter);
						// Switching to city mode makes itemClick read from list, which holds this
						// single entry. The return ends the scan at the first name match.
						isDirectly = false;
						return;
					}
				}
			}
		}
		else
		{
			/** 不为特别行政区 **/
			String cityJson = Tools.getFileContent("CityJson.json", this);
			List<City> tempList = Tools.getGson().fromJson(cityJson,
					new TypeToken<List<City>>()
					{
					}.getType());
			for (City city : tempList)
			{
				// For example, with provinceId 5, only cities whose ProID is 5 are kept, in file
				// order.
				if (city.getProID() == provinceId)
				{
					list.add(city);
				}
			}
			adapter = new ChooseCityListViewAdapter(this,
					R.layout.choose_city_list_item, list);
			lv_city.setAdapter(adapter);
		}
	}

	/**
	 * 点击List 某一项后，到选择医院界面
	 */
	@ItemClick(R.id.lv_city)
	void itemClick(final int position)
	{
		Bundle bundle = new Bundle();
		// position indexes listDistrict in district mode, and list otherwise.
		if (isDirectly)
		{
			bundle.putBoolean("hasDis", true);
			bundle.putInt("DistrictId", listDistrict.get(position).getId());
			bundle.putInt("CityId", listDistrict.get(position).getCityID());
			bundle.putString("CityName", listDistrict.get(position)
					.getDisName());

			// 记录点击的市ID and countyID
			this.chooseCityId = listDistrict.get(position).getCityID();
			this.countyId = listDistrict.get(position).getId();
		}
		else
		{
			bundle.putInt("CityId", list.get(position).getCityID());
			bundle.putString("CityName", list.get(position).getCityName());
			bundle.putBoolean("hasDis", false);

			//记录点击的市ID
			this.chooseCityId = list.get(position).getCityID();
		}

		Intent intent = ChooseHospitalActivity_.intent(ChooseCityActivity.this)
				.get().putExtras(bundle);
		// Request code 1 is the value that onActivityResult checks before forwarding the result.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
			case 7:
			{
				if (requestCode == 1 && data != null)
				{
					//返回数据为7并且返回的intent不为空
					if(data.getExtras().getInt("hospitalId") == -1)
					{
						data.putExtra("cityId", this.chooseCityId);
						data.putExtra("countyId", this.countyId);
					}
					// Forwards the same intent with code 7 and closes, so the result chains back
					// to the screen that opened this one.
					setResult(7, data);
					finish();// 直接返回
				}
				break;
			}
		}
	}

}
