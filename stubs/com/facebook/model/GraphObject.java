// Stand-in for Facebook SDK 3 GraphObject: an object of the Graph API; no member is used.
package com.facebook.model;

public interface GraphObject
{
}
