package com.lenovo.content.base;

/**
 * Declares no members. Subclasses share only this type.
 */
public abstract class ContentExtras {
}
