/*
 * Typed by the ad item type; it declares no methods.
 */
package com.letv.adlib.model.services;

public interface IAdDataService <E> {

}
