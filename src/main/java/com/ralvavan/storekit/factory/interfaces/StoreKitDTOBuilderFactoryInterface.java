package com.ralvavan.storekit.factory.interfaces;

/**
 * Factory to build the Different StoreKit DTO (DataTransferObject).
 *
 */
public interface StoreKitDTOBuilderFactoryInterface {

}
