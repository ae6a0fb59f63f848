package com.pribenor.weshoplib.util.cityutil

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.contrarywind.interfaces.IPickerViewData
import com.pribenor.weshoplib.R

/**
 * The region picker: a sheet with three lists, the provinces, the chosen province's cities and the
 * chosen city's counties, from the assets file [REGIONS_FILE]; confirm hands the choice to the
 * [CitysListener].
 */
class ShowCityUtils(private val context: Context?) {
    private var dialog: BottomSheetDialog? = null

    fun showCitys(listener: CitysListener) {
        val context = context ?: return
        remove()
        val regions = regions(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_city_picker, null)
        val provinceList = view.findViewById<ListView>(R.id.lv_province)
        val cityList = view.findViewById<ListView>(R.id.lv_city)
        val countyList = view.findViewById<ListView>(R.id.lv_county)

        var cities = emptyList<CityBean>()
        var counties = emptyList<CountyBean>()
        fun pickCity(position: Int) {
            counties = regions.counties[cities.getOrNull(position)?.code].orEmpty()
            show(countyList, counties)
        }
        fun pickProvince(position: Int) {
            cities = regions.cities[regions.provinces[position].code].orEmpty()
            show(cityList, cities)
            pickCity(0)
        }
        show(provinceList, regions.provinces)
        pickProvince(0)
        provinceList.setOnItemClickListener { _, _, position, _ -> pickProvince(position) }
        cityList.setOnItemClickListener { _, _, position, _ -> pickCity(position) }

        val sheet = BottomSheetDialog(context)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { remove() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val province = regions.provinces[provinceList.checkedItemPosition]
            val city = cities.getOrNull(cityList.checkedItemPosition) ?: return@setOnClickListener
            val bean = ProvinceAndCityBean(province.name, province.code, city.name, city.code)
            counties.getOrNull(countyList.checkedItemPosition)?.let {
                bean.countyName = it.name
                bean.countyCode = it.code
            }
            remove()
            listener.getPlaceData(bean)
        }
        sheet.setContentView(view)
        sheet.show()
        dialog = sheet
    }

    /** Closes the picker, if shown. */
    fun remove() {
        dialog?.dismiss()
        dialog = null
    }

    /** Shows [items] in [list], the first one chosen. */
    private fun show(list: ListView, items: List<IPickerViewData>) {
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_activated_1,
            items.map { it.getPickerViewText() })
        if (items.isNotEmpty()) {
            list.setItemChecked(0, true)
        }
    }

    /** The provinces, the cities of each province and the counties of each city, by code. */
    private class Regions(
        val provinces: List<ProvinceBean>,
        val cities: Map<String, List<CityBean>>,
        val counties: Map<String, List<CountyBean>>
    )

    companion object {
        /**
         * Lines "code name" with the six-digit administrative codes: a province's ends in 0000, a
         * city's in 00; a city belongs to the province of its first two digits, a county to the city
         * of its first four.
         */
        const val REGIONS_FILE = "regions.txt"

        private var regions: Regions? = null

        private fun regions(context: Context): Regions = regions ?: read(context).also { regions = it }

        private fun read(context: Context): Regions {
            val provinces = ArrayList<ProvinceBean>()
            val cities = LinkedHashMap<String, MutableList<CityBean>>()
            val counties = LinkedHashMap<String, MutableList<CountyBean>>()
            context.assets.open(REGIONS_FILE).bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                    val code = line.substringBefore(' ')
                    val name = line.substringAfter(' ').trim()
                    val provinceCode = code.take(2) + "0000"
                    val cityCode = code.take(4) + "00"
                    when {
                        code == provinceCode -> provinces.add(ProvinceBean(name, code))
                        code == cityCode -> cities.getOrPut(provinceCode) { ArrayList() }.add(CityBean(name, code, provinceCode))
                        else -> counties.getOrPut(cityCode) { ArrayList() }.add(CountyBean(name, code, cityCode, provinceCode))
                    }
                }
            }
            return Regions(provinces, cities, counties)
        }
    }
}
