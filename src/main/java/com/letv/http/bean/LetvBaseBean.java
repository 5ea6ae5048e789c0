package com.letv.http.bean;

import java.io.Serializable;

/**
 * Marks the objects a LetvMainParser builds from a response, carried back in a LetvDataHull.
 */
public interface LetvBaseBean extends Serializable {
}
