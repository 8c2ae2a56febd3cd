package com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.myinterface;

/**
 * What the pickers of SelectAddressDialog hand back.
 */
public interface SelectAddressInterface {
    /**
     * The chosen area for display, "province-city-district".
     */
    void setAreaString(String area);

    /**
     * The chosen date, "yyyy-MM-dd".
     */
    void setTime(String time);

    void setGender(String gender);

    /**
     * The chosen area, one part each.
     */
    void setAddress(String province, String city, String district);
}
