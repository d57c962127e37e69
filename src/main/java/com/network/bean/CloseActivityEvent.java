/*
 * Has no fields and an empty constructor, so an instance carries nothing but its type.
 */
package com.network.bean;

public class CloseActivityEvent
{
    public CloseActivityEvent()
    {
    }
}
