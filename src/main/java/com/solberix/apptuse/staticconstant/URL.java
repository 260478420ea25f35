package com.solberix.apptuse.staticconstant;

/**
 * Paths of the shop server's endpoints. Utils.buildUrl puts the server address in front of them.
 */
public class URL {

	public static String getShopMeta() {
		return "shopmeta";
	}

	public static String getShopData() {
		return "shopdata";
	}

	public static String getIndividualProduct() {
		return "product";
	}

	public static String getCheckout() {
		return "checkout";
	}
}
