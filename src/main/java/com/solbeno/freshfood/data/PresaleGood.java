package com.solbeno.freshfood.data;

/**
 * Presale good of the home answer ("presells"), filled by fastjson; its fields are those of a
 * limited-quantity good.
 */
public class PresaleGood extends LimitNumGood {
}
