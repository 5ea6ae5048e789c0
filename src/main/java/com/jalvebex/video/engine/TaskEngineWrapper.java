/*
 * The concrete TaskEngine that getInstance creates; it adds no behaviour.
 */
package com.jalvebex.video.engine;

final class TaskEngineWrapper extends TaskEngine 
{
    TaskEngineWrapper()
    {
        super();
    }
}
