/*
 * Enum of two product kinds, each paired with a string equal to its constant name, returned by
 * getValue.
 */
package com.ralvavan.dp.connection.model.product;

/**
 * Product type
 */
public enum ProductType {

	ISSUE_PRODUCT("ISSUE_PRODUCT"),
	SUBSCRIPTION_PRODUCT("SUBSCRIPTION_PRODUCT");
	
	private String _productType;
	
	ProductType(String productType) {
		_productType = productType;
	}
	
	public String getValue() {
		return _productType;
	}
}
