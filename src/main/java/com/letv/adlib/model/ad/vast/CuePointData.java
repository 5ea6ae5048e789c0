/*
 * An empty type with no fields or methods, so it carries no data.
 */
package com.letv.adlib.model.ad.vast;

public class CuePointData {

}
