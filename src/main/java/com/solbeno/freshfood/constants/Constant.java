/*
 * Shared string constants: four key names and three sales-type codes, common, presell and limited,
 * held as the strings "0", "1" and "2".
 */
package com.solbeno.freshfood.constants;

public class Constant
{
    public static final String BASE_URL        = "base_url";

    public static final String FIRST_LAUNCH    = "first_launch";

    public static final String SELECT_CITY     = "select_city";

    public static final String SELECT_CITYID   = "select_city_id";

    public static final String SALES_TYPE_COMMON  = "0";
    public static final String SALES_TYPE_PRESELL = "1";
    public static final String SALES_TYPE_LIMITED = "2";
}
