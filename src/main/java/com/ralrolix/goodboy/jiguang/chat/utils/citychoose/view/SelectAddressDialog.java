/*
 * Offers a date picker and a chain of list dialogs that choose an area from the fixed AREAS table,
 * and reports the results through SelectAddressInterface. showDialog lists the provinces, filtered
 * by the provinces array, and the style sets how deep the chain goes: 1 or less ends at the
 * province, 2 at the city, and any higher value goes on to the district. Each level opens the next
 * dialog from its click handler, and finish joins the chosen parts with "-" before calling
 * setAreaString, then setAddress. The callback and style come from the second constructor; the
 * first sets only the activity, which is enough for showDateDialog because that method takes its
 * own callback.
 */
package com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * The profile pickers: a date (showDateDialog) and an area (showDialog), which is chosen level by
 * level, province, then city, then district, as many levels as the style says (3: all three).
 */
public class SelectAddressDialog {
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;

    /**
     * {province, {city, district, district...}, {city, ...}}
     */
    private static final Object[][] AREAS = {
            {"北京市", new String[]{"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {"上海市", new String[]{"上海市", "黄浦区", "徐汇区", "浦东新区"}},
            {"广东省", new String[]{"广州市", "天河区", "越秀区", "海珠区"},
                    new String[]{"深圳市", "南山区", "福田区", "罗湖区"}},
            {"浙江省", new String[]{"杭州市", "西湖区", "上城区", "滨江区"},
                    new String[]{"宁波市", "海曙区", "鄞州区"}},
            {"四川省", new String[]{"成都市", "锦江区", "武侯区", "青羊区"}},
    };

    private final Activity activity;
    private SelectAddressInterface selectAdd;
    private int style = STYLE_THREE;
    /**
     * When this is null, every province in AREAS is offered.
     */
    private String[] provinces;

    public SelectAddressDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * provinces limits the first list to these names; null offers all.
     */
    public SelectAddressDialog(Activity activity, SelectAddressInterface selectAdd, int style, String[] provinces, UserInfo userInfo) {
        this.activity = activity;
        this.selectAdd = selectAdd;
        this.style = style;
        this.provinces = provinces;
    }

    /**
     * A date picker opened on today; the chosen date goes to setTime as "yyyy-MM-dd".
     */
    public void showDateDialog(final SelectAddressInterface selectAdd, UserInfo userInfo) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so month + 1 is used; month 0 with day 5 gives
                // "-01-05" after the four-digit year.
                selectAdd.setTime(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showDialog() {
        final List<Object[]> shown = new ArrayList<>();
        for (Object[] area : AREAS) {
            // AREAS order is kept. Names in provinces that match no AREAS row are ignored, and an
            // empty array leaves the dialog with no items.
            if (provinces == null || Arrays.asList(provinces).contains(area[0])) {
                shown.add(area);
            }
        }
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) shown.get(i)[0];
        }
        new AlertDialog.Builder(activity).setTitle("选择省份").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the filtered list, not AREAS, so the province is looked up in
                // shown.
                Object[] province = shown.get(which);
                if (style <= STYLE_ONE) {
                    finish((String) province[0], "", "");
                } else {
                    showCities(province);
                }
            }
        }).show();
    }

    private void showCities(final Object[] province) {
        // Index 0 of a row holds the province name, so a row has length - 1 cities; for example,
        // the three-element 广东省 row gives two city names.
        String[] names = new String[province.length - 1];
        for (int i = 1; i < province.length; i++) {
            names[i - 1] = ((String[]) province[i])[0];
        }
        new AlertDialog.Builder(activity).setTitle("选择城市").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which + 1 skips the province name at index 0.
                String[] city = (String[]) province[which + 1];
                if (style <= STYLE_TWO) {
                    finish((String) province[0], city[0], "");
                } else {
                    showDistricts((String) province[0], city);
                }
            }
        }).show();
    }

    private void showDistricts(final String province, final String[] city) {
        // This drops the city name at index 0; for example, {"杭州市","西湖区","上城区","滨江区"} gives the
        // three districts.
        final String[] names = Arrays.copyOfRange(city, 1, city.length);
        new AlertDialog.Builder(activity).setTitle("选择区县").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish(province, city[0], names[which]);
            }
        }).show();
    }

    private void finish(String province, String city, String district) {
        StringBuilder area = new StringBuilder(province);
        // Empty parts are left out, so style 1 gives only the province, style 2 gives "广东省-深圳市",
        // and style 3 gives "浙江省-杭州市-西湖区".
        if (!city.isEmpty()) {
            area.append("-").append(city);
        }
        if (!district.isEmpty()) {
            area.append("-").append(district);
        }
        selectAdd.setAreaString(area.toString());
        // Levels the style skipped reach setAddress as empty strings, not null.
        selectAdd.setAddress(province, city, district);
    }
}
