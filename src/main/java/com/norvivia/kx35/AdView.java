/*
 * Declares no methods, so implementing it adds no behavior or obligations.
 */
package com.norvivia.kx35;

public interface AdView
{
    
    
}
