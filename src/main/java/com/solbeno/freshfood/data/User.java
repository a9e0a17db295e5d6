/*
 * Holds the signed-in member's state as public fields whose defaults mean signed out. reset
 * returns every field to those same defaults, while clearCartNum zeroes only the cart count. The
 * nested MemberAddress keeps the parts of a delivery address and joins them into one display line.
 */
package com.solbeno.freshfood.data;

/**
 * The signed-in member (App.mUser). Money and points are kept as text, as the server sends them.
 */
public class User {

	public boolean isLogin = false;
	public String memberId;
	public String loginName;
	public String mobile;
	public String headPic;
	/**
	 * These text defaults, "0.0" and "0", are the same values reset restores, so a fresh User and
	 * a reset one look alike.
	 */
	public String balance = "0.0";
	public String freeze = "0.0";
	public String score = "0";
	/**
	 * Cart item count; reset and clearCartNum both set it back to 0.
	 */
	public int shoppingCartSkuNum = 0;
	/**
	 * Null until a delivery address is known.
	 */
	public MemberAddress memberAddress;

	/**
	 * Back to signed out: clears the member, money, cart count and address.
	 */
	public void reset() {
		isLogin = false;
		memberId = null;
		loginName = null;
		mobile = null;
		headPic = null;
		balance = "0.0";
		freeze = "0.0";
		score = "0";
		shoppingCartSkuNum = 0;
		memberAddress = null;
	}

	public void clearCartNum() {
		shoppingCartSkuNum = 0;
	}

	public static class MemberAddress {

		public String province;
		public String city;
		public String district;
		public String districtId;
		public String village;
		public String villageId;
		public String stationId;
		public String homeAddress;
		public String receiver;

		/**
		 * The address line shown to the user: province, city, district, community, then the
		 * street address.
		 */
		public String getAddress() {
			// Plain concatenation with no separators: parts "A", "B", "C", "D", "E" give "ABCDE",
			// and a null part appears as the text "null". The ids and receiver are left out.
			return province + city + district + village + homeAddress;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getVillage() {
			return village;
		}

		public void setVillage(String village) {
			this.village = village;
		}

		public String getVillageId() {
			return villageId;
		}

		public void setVillageId(String villageId) {
			this.villageId = villageId;
		}

		public String getStationId() {
			return stationId;
		}

		public void setStationId(String stationId) {
			this.stationId = stationId;
		}

		public String getHomeAddress() {
			return homeAddress;
		}

		public void setHomeAddress(String homeAddress) {
			this.homeAddress = homeAddress;
		}

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}
	}
}
